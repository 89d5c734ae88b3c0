package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.server.util.BinaryTree;
import com.calravio.webtop.server.util.BinaryTreeCompiler;
import com.calravio.webtop.server.util.IBinaryTreeSelector;

import java.util.Collection;
import java.util.Iterator;

/**
 * Class designed to compile a <code>Collection</code> of <code>DynFieldInfo</code> references into a <code>BinaryTree</code>
 * of related child and sequential <code>DynFieldInfo</code>s.
 */
class DynFieldInfoTreeCompiler
{
	/**
	 * A basic tree selector for compiling a proper tree.
	 */
	class DynFieldInfoSelector implements IBinaryTreeSelector
	{
		/**
		 * The left branch follows the next-field link, so left holds the sequential sibling.
		 */
		@Override
		public BinaryTree getLeftSubTree(Object treeData)
		{
			if(treeData instanceof DynFieldInfo)
			{
				DynFieldInfo info = (DynFieldInfo) treeData;
				int nextId = info.getNextField();
				// Ids of zero or below mean no link, so no subtree is built.
				if(nextId > 0)
				{
					BinaryTree subTree = new BinaryTree(getFieldInfo(nextId), null, null);
					if(!subTree.isEmpty())
						return subTree;
				}
			}
			return null;
		}

		/**
		 * The right branch follows the child-field link, so right holds the first child.
		 */
		@Override
		public BinaryTree getRightSubTree(Object treeData)
		{
			if(treeData instanceof DynFieldInfo)
			{
				DynFieldInfo info = (DynFieldInfo) treeData;
				int childId = info.getChildField();
				if(childId > 0)
				{
					BinaryTree subTree = new BinaryTree(getFieldInfo(childId), null, null);
					if(!subTree.isEmpty())
						return subTree;
				}
			}
			return null;
		}

		private DynFieldInfo getFieldInfo(int id)
		{
			Iterator iter = m_fieldInfoList.iterator();
			while(iter.hasNext())
			{
				DynFieldInfo info = (DynFieldInfo) iter.next();
				// Matches on sequence mode, not on list position; the first match wins, and no
				// match yields null.
				if(info.hasSequenceMode(id))
					return info;
			}
			return null;
		}
	}

	private BinaryTree m_fieldInfoTree = new BinaryTree();
	private Collection m_fieldInfoList;

	DynFieldInfoTreeCompiler(Collection fieldInfos)
	{
		m_fieldInfoList = fieldInfos;
	}

	/**
	 * Gets a binary tree of <code>DynFieldInfo</code>s using one tree selector adhering to
	 * <code>DynFieldInfo</code> information for junctions.
	 * @param rootInfo The root <code>DynFieldInfo</code>, beginning the tree.
	 * @return A <code>BinaryTree</code> of <code>DynFieldInfo</code> elements.
	 */
	BinaryTree getTree(DynFieldInfo rootInfo)
	{
		// Recompiles when the root is still in the source collection, when nothing has been built
		// yet, or when the requested root differs from the cached root; only a root absent from
		// the collection that matches the cached root reuses the tree.
		if(m_fieldInfoList.contains(rootInfo) || m_fieldInfoTree.isEmpty() || !rootInfo.equals(m_fieldInfoTree.getRootData()))
		{
			BinaryTreeCompiler treeCompiler = new BinaryTreeCompiler(new DynFieldInfoSelector());
			m_fieldInfoTree = treeCompiler.compile(rootInfo);
		}
		return m_fieldInfoTree;
	}
}
