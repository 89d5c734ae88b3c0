/*
 * Holds a set of BuildArea values in an EnumSet that callers fill through the constructors or
 * addFieldArea, shrink with removeFieldArea and query with hasBuildArea. Adding a value that is
 * already present leaves the set unchanged.
 */
package com.calravio.erp.server.formgen.baanerp;

import com.calravio.erp.server.formgen.baanerp.type.BuildArea;

import java.util.EnumSet;

//==============================================================
// Class: BuildAreaSet
//--------------------------------------------------------------
// Set of build areas
//--------------------------------------------------------------
public class BuildAreaSet
{
	/**
	 * Starts empty so the no-argument and single-value constructors have a set to add to; the copy
	 * and varargs constructors replace it.
	 */
	private EnumSet<BuildArea>	m_fieldAreaSet = EnumSet.noneOf(BuildArea.class);

	//--------------------------------------
	// Constructor
	//--------------------------------------
	BuildAreaSet()
	{
	}

	//--------------------------------------
	// Constructor
	//--------------------------------------
	BuildAreaSet (BuildArea a_fieldArea)
	{
		m_fieldAreaSet.add (a_fieldArea);
	}

	//--------------------------------------
	// Constructor
	//--------------------------------------
	BuildAreaSet (BuildAreaSet a_buildAreaSet)
	{
		// EnumSet.copyOf builds a new set, so later changes to either object do not show up in the
		// other.
		m_fieldAreaSet = EnumSet.copyOf(a_buildAreaSet.m_fieldAreaSet);
	}

	//--------------------------------------
	// Constructor
	//--------------------------------------
	BuildAreaSet(BuildArea a_first, BuildArea... a_rest)
	{
		// EnumSet.of needs at least one element, hence the separate first parameter; duplicates in
		// a_rest collapse to one entry.
		m_fieldAreaSet = EnumSet.of(a_first, a_rest);
	}

	//--------------------------------------
	// Add the FieldArea, if not present
	//--------------------------------------
	final void addFieldArea (BuildArea a_fieldArea)
	{
		m_fieldAreaSet.add (a_fieldArea);
	}

	//--------------------------------------
	// Remove the FieldArea
	//--------------------------------------
	final BuildArea removeFieldArea (BuildArea a_fieldArea)
	{
		m_fieldAreaSet.remove (a_fieldArea);
		// Returns the argument whether or not it was present, so the result does not tell the
		// caller if anything was removed.
		return a_fieldArea;
	}

	//--------------------------------------
	// Check if build area has been set up
	//--------------------------------------
	final boolean hasBuildArea (BuildArea a_fieldArea)
	{
		return m_fieldAreaSet.contains (a_fieldArea);
	}
}
