package com.calravio.erp.server.formgen.baanerp;

import com.calravio.erp.server.formgen.baanerp.type.BuildArea;
import com.calravio.webtop.server.webtopform.IWFControlFactory;

import java.util.List;
import java.util.Set;

/**
 * This interface is implemented by an object that generates index fields.
 */
interface IIndexFieldBuilder
{
    /**
     * This method generates the index field and the labels used with it.
     * In case that there are no index fields, no field is created and neither a label.
     * @param a_wfGroup the Object where to add the field
     * @param a_buildArea The build area. This information indicates what area is built. Can't be null.
     * @param a_indexInfoCollection A Collection with all index infos. Can't be null.
     */
    public void build( IWFControlFactory a_wfGroup, BuildArea a_buildArea, List<DynFieldInfo>  a_indexInfoCollection );

    /**
     * Returns a set of index field infos which were built previously with the method build.
     * @param a_buildArea the build area. This information indicates what area is built. Can't be null.
     * @return a set of DynFieldInfo; can't be null, but the set can be empty in case that no fields were previously built.
     */
    public Set<DynFieldInfo> getFieldInfosBuiltFor( BuildArea a_buildArea );
}
