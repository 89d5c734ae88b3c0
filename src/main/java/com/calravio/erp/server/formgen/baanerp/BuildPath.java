package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.util.EnumeratedType;

import java.util.Vector;

//==============================================================
// Class: BuildPath
//==============================================================
class BuildPath implements Cloneable
{
	//------------------------------------
	// enumerated class definition
	//------------------------------------
	public static class BuildType extends EnumeratedType
	{
		//------------------------------------
		// enumerated constant declarations
		//------------------------------------
		public static final BuildType FIRSTCHILD		= new BuildType("firstchild");
		public static final BuildType SIBLING			= new BuildType("sibling");
		public static final BuildType REPEATING			= new BuildType("repeating");

		public static final Info info = new Info(BuildType.class);

		//------------------------------------
		// Superclass constructor declaration
		//------------------------------------
		private BuildType (String a_constantName)
		{
			super (a_constantName);
		}
	}

	/**
	 * Created lazily by add; stays null until the first add, so every reader must check for null
	 * before use.
	 */
	private Vector	m_buildTypeSet;			// Set of BuildTypes in this path

	//--------------------------------------
	// Constructor
	//--------------------------------------
	BuildPath()
	{
	}

	//--------------------------------------
	// Constructor
	//--------------------------------------
	BuildPath (BuildType a_buildType)
	{
		add (a_buildType);
	}

	//--------------------------------------
	// Constructor
	//--------------------------------------
	BuildPath (BuildType[] a_buildTypeArray)
	{
		// Duplicates in the array are dropped by add, so the order kept is that of first
		// occurrence.
		for (int i = 0; i < a_buildTypeArray.length; i++)
		{
			add (a_buildTypeArray [i]);
		}
	}

	//--------------------------------------
	// Add the BuildType, if not present
	//--------------------------------------
	final void add (BuildType a_buildType)
	{
		if (m_buildTypeSet == null)
		{
			m_buildTypeSet = new Vector();
		}
		// Contains-before-add keeps the Vector behaving as a set while keeping insertion order.
		if (!m_buildTypeSet.contains (a_buildType))
		{
			m_buildTypeSet.addElement (a_buildType);
		}
	}

	//--------------------------------------
	// Remove the BuildType, if present
	//--------------------------------------
	BuildType remove (BuildType a_buildType)
	{
		boolean succeeded;

		// A path that never had an add has no Vector; treat it as empty.
		if (m_buildTypeSet == null)
		{
			return null;
		}
		succeeded = m_buildTypeSet.remove (a_buildType);
		if (succeeded)
		{
			return a_buildType;
		}
		return null;
	}

	//--------------------------------------
	// Check if BuildType has been set up
	//--------------------------------------
	boolean contains (BuildType a_buildType)
	{
		if (m_buildTypeSet == null)
		{
			return false;
		}
		return m_buildTypeSet.contains (a_buildType);
	}

	//--------------------------------------
	// Override the clone method
	//--------------------------------------
	public Object clone() throws CloneNotSupportedException
	{
		BuildPath newPath;

		newPath = ( BuildPath ) super.clone();

		// The shallow copy made by Object.clone leaves our new object's m_buildTypeSet
		// identical to the current object's.  We need to do a deep copy.
		if (m_buildTypeSet != null)
		{
			// Copying the Vector is enough because the BuildType constants themselves are shared
			// singletons; without it, both paths would share one list and an add on one would show
			// in the other.
			newPath.m_buildTypeSet = ( Vector ) m_buildTypeSet.clone();
		}

		return newPath;
	}
}
