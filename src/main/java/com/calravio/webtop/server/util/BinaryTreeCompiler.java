package com.calravio.webtop.server.util;

/**
 * Builds the whole binary tree below a root by asking a selector, node by node, for the left and
 * right nodes.
 */
public class BinaryTreeCompiler
{
	private final IBinaryTreeSelector m_selector;

	public BinaryTreeCompiler(IBinaryTreeSelector a_selector)
	{
		m_selector = a_selector;
	}

	/**
	 * @return the tree with a_rootData at its root; an empty tree for null
	 */
	public BinaryTree compile(Object a_rootData)
	{
		if (a_rootData == null)
		{
			return new BinaryTree();
		}
		return new BinaryTree(a_rootData, compileSubTree(m_selector.getLeftSubTree(a_rootData)),
				compileSubTree(m_selector.getRightSubTree(a_rootData)));
	}

	private BinaryTree compileSubTree(BinaryTree a_subTree)
	{
		// Only the sub-tree's root data is used, and compile asks the selector again for its
		// children. A selector that leads back to earlier data recurses until the stack overflows.
		return a_subTree == null || a_subTree.isEmpty() ? null : compile(a_subTree.getRootData());
	}
}
