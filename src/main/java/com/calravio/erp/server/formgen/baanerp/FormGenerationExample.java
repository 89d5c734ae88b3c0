package com.calravio.erp.server.formgen.baanerp;

import com.calravio.erp.server.fd.pipeline.document.XFEDocument;
import com.calravio.erp.server.formgen.baanerp.type.Representation;
import com.calravio.webtop.server.fom.Form;
import com.calravio.webtop.server.fom.compiler.layout.LayoutEngine;
import com.calravio.webtop.server.fom.compiler.layout.LayoutPrinter;
import com.calravio.webtop.server.fom.compiler.layout.LeafLayouter;

import java.io.File;

/**
 * Example: generates the form of an XFE dump in a representation and prints its layout.
 * Arguments: the dump file and the representation (overview, detail, zoom).
 */
public class FormGenerationExample
{
    public static void main(String[] a_args) throws Exception
    {
        SessionDefinition sessionDefinition = SessionDefinition.create(new XFEDocument(new File(a_args[0]), null));
        // The argument is upper-cased to match the enum constant, so "zoom" selects ZOOM; an
        // unknown name makes valueOf throw IllegalArgumentException.
        Representation representation = Representation.valueOf(a_args[1].toUpperCase());
        Form form = sessionDefinition.build(representation);
        // The layout is named after the representation in lower case.
        LayoutPrinter.print(new LayoutEngine(new LeafLayouter()).layout(form, representation.name().toLowerCase()));
    }
}
