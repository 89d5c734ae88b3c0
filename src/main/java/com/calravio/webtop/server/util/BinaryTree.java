package com.calravio.webtop.server.util;

/**
 * A binary tree: root data with a left and a right sub-tree. A tree without root data is empty.
 */
public class BinaryTree
{
	private final Object m_rootData;
	private final BinaryTree m_left;
	private final BinaryTree m_right;

	public BinaryTree()
	{
		this(null, null, null);
	}

	public BinaryTree(Object a_rootData, BinaryTree a_left, BinaryTree a_right)
	{
		m_rootData = a_rootData;
		m_left = a_left;
		m_right = a_right;
	}

	public boolean isEmpty()
	{
		// Emptiness depends on the root data alone, so a tree with null data but non-null
		// sub-trees still counts as empty.
		return m_rootData == null;
	}

	public Object getRootData()
	{
		return m_rootData;
	}

	/**
	 * @return the left sub-tree, or null
	 */
	public BinaryTree getLeft()
	{
		return m_left;
	}

	/**
	 * @return the right sub-tree, or null
	 */
	public BinaryTree getRight()
	{
		return m_right;
	}
}
