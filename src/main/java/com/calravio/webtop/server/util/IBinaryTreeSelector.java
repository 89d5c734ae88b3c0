package com.calravio.webtop.server.util;

/**
 * Tells a BinaryTreeCompiler which nodes follow a node's data on its left and on its right.
 */
public interface IBinaryTreeSelector
{
	/**
	 * @return a tree whose root data is the left node of a_data, or null when there is none
	 */
	BinaryTree getLeftSubTree(Object a_data);

	/**
	 * @return a tree whose root data is the right node of a_data, or null when there is none
	 */
	BinaryTree getRightSubTree(Object a_data);
}
