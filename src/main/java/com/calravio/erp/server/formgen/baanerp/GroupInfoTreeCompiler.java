package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.server.util.BinaryTree;
import com.calravio.webtop.server.util.BinaryTreeCompiler;
import com.calravio.webtop.server.util.IBinaryTreeSelector;

import java.util.Collection;
import java.util.Iterator;

/**
 * Represents a binary tree of a GroupCollection. The structure of the GroupCollection
 * will be converted to the binary tree. This will help the WebtopForm to create and
 * manage the structure of subtabs.
 *
 */
class GroupInfoTreeCompiler {

	/**
	 * Implementation of the <code>IBinaryTreeSelector</code> interface, to
	 * process a set of GroupInfo-Objects and to create a binary tree of them.
	 * This inner class works together with the <code>GroupInfoTreeCompiler</code> 
	 * class.
	 */
	class GroupInfoSelector implements IBinaryTreeSelector {

		/**
		 * Gets the next group, which has the 
		 * same level in the hierarchy. 
		 */
		@Override
		public BinaryTree getLeftSubTree(Object a_groupInfo) {
			if (a_groupInfo instanceof GroupInfo) {
				GroupInfo groupInfo = (GroupInfo) a_groupInfo;
				// The left branch follows the sibling chain and stays on the same level.
				return getGroupInfoTree(groupInfo.getNextGroup());
			}
			return null;
		}

		/**
		 * Gets the child group, which has a level 
		 * deeper in the hierarchy (represents a subtab). 
		 */
		@Override
		public BinaryTree getRightSubTree(Object a_groupInfo) {
			if (a_groupInfo instanceof GroupInfo) {
				GroupInfo groupInfo = (GroupInfo) a_groupInfo;
				// The right branch descends to the first child, which is one level deeper and
				// becomes a subtab.
				return getGroupInfoTree(groupInfo.getChildGroup());
			}
			return null;
		}
		
		/**
		 * Get a GroupInfo-Object from the set of groups of the current GroupCollection.	
		 * @param an_id Id to be searched for.
		 * @return The GroupInfo-Object to the given id.
		 */
		private GroupInfo getGroupInfo(int an_id) { 
			// This is a linear scan using hasId. The first GroupInfo that matches wins.
			Iterator iter = m_groupInfoList.iterator();
			while(iter.hasNext()) {
				GroupInfo groupInfo = (GroupInfo) iter.next();
				if(groupInfo.hasId(an_id)) {
					return groupInfo;
				}
			}
			return null;
		}
		
		/**
		 * Internal helper -- creates a single-node tree for the GroupInfo object with the given id.
		 * @param an_id Id of the group object to use as root node.
		 * @return The BinaryTree containing the group, or null if there is none.
		 */
		private BinaryTree getGroupInfoTree(int an_id) {
			// An id of 0 or below means no sibling or child, which gives a null subtree.
			if (an_id > 0) {	// ids <= 0 mean that there is no group.
				// The id is looked up in the collection given to the constructor. If no group has
				// the id, the node holds null data and the subtree is treated as absent.
				BinaryTree binaryTree = new BinaryTree(getGroupInfo(an_id),null, null);
				if(!binaryTree.isEmpty()) {
					return binaryTree;
				}
			}
			return null;
		}
		
	}

	/**
	 * Cached instance of <code>BinaryTree</code>.
	 */
	private BinaryTree m_groupInfoTree = new BinaryTree();
	/**
	 * Cached instance of a <code>Collection</code>, which contains the GroupInfo-Objects
	 * for the current form.
	 */
	private Collection m_groupInfoList;

	/**
	 * Constructor. Builds the instance with the given set of GroupInfo-Objects.
	 * @param a_bunchOfGroupInfos <code>Collection</code> with GroupInfo-Objects.
	 */
	GroupInfoTreeCompiler(Collection a_bunchOfGroupInfos) {
		// The collection is held by reference, so later changes to it affect tree lookups.
		m_groupInfoList = a_bunchOfGroupInfos;
	}
	
	/**
	 * If the collection of cached GroupInfo-Objects contains the given
	 * object, the cached <code>BinaryTree</code> is empty or its root node is not
	 * the given object, the tree is recreated with the <code>BinaryTreeCompiler</code>.
	 * @param a_groupInfo <code>GroupInfo</code> to be used as root for the binary tree.
	 * @return Instance of the <code>BinaryTree</code> with the given GroupInfo-Object
	 * as the root node.
	 */
	BinaryTree getTree(GroupInfo a_groupInfo) {
		// The tree is compiled again whenever any of these conditions holds. Otherwise the cached
		// tree whose root equals the argument is returned.
		if (m_groupInfoList.contains(a_groupInfo) || m_groupInfoTree.isEmpty() 
		|| !a_groupInfo.equals(m_groupInfoTree.getRootData())) {
			BinaryTreeCompiler treeCompiler = new BinaryTreeCompiler(new GroupInfoSelector());
			m_groupInfoTree = treeCompiler.compile(a_groupInfo);
		}
		return m_groupInfoTree;
	}
	

}
