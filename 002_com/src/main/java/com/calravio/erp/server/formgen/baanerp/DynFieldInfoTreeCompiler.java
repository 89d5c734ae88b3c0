package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.server.util.BinaryTree;
import com.calravio.webtop.server.util.BinaryTreeCompiler;
import com.calravio.webtop.server.util.IBinaryTreeSelector;

import java.util.Collection;
import java.util.Iterator;

class DynFieldInfoTreeCompiler {

    /**
     * Turns the next-field and child-field links into a binary tree: the left branch is the next
     * field and the right branch is the child field.
     */
    class DynFieldInfoSelector implements IBinaryTreeSelector {
        /**
         * Left subtree represents Next Field.
         * 
         * 
         * @param a_dynFieldInfo
         *            an Object
         * @return BinaryTree
         */
        public BinaryTree getLeftSubTree(Object a_dynFieldInfo) {
            if (a_dynFieldInfo instanceof DynFieldInfo) {
                DynFieldInfo dynFieldInfo = (DynFieldInfo) a_dynFieldInfo;

                int nextId = dynFieldInfo.getNextField();

                // Ids of zero or below mean there is no link; an id that matches no field info
                // also gives no subtree.
                if (nextId > 0) {
                    BinaryTree binaryTree = new BinaryTree(
                            this.getFieldInfo(nextId), null, null);

                    if (!binaryTree.isEmpty()) {
                        return binaryTree;
                    }
                }
            }

            return null;
        }

        /**
         * Right subtree represents Child Field.
         * 
         * 
         * @param a_dynFieldInfo
         *            an Object
         * @return BinaryTree
         */
        public BinaryTree getRightSubTree(Object a_dynFieldInfo) {
            if (a_dynFieldInfo instanceof DynFieldInfo) {
                DynFieldInfo dynFieldInfo = (DynFieldInfo) a_dynFieldInfo;

                int childId = dynFieldInfo.getChildField();

                if (childId > 0) {
                    BinaryTree binaryTree = new BinaryTree(
                            this.getFieldInfo(childId), null, null);

                    if (!binaryTree.isEmpty()) {
                        return binaryTree;
                    }
                }
            }

            return null;
        }

        /**
         * A linear search over the list; the first field info whose sequence mode matches the id
         * is returned, or null if none matches.
         */
        private DynFieldInfo getFieldInfo(int an_id) {
            for (Iterator iter = m_fieldInfoList.iterator(); iter.hasNext();) {
	            DynFieldInfo fieldInfo = (DynFieldInfo) iter.next();

                if (fieldInfo.hasSequenceMode(an_id)) {
                	return fieldInfo;
                }
	        }
            
            return null;
        }
    }

    private BinaryTree m_fieldInfoTree = new BinaryTree();
    private Collection m_fieldInfoList;

    DynFieldInfoTreeCompiler(Collection a_bunchOfFieldInfos) {
        m_fieldInfoList = a_bunchOfFieldInfos;
    }

    BinaryTree getTree(DynFieldInfo a_fieldInfo) {
    
	    // Reconstruct Tree
	    if (m_fieldInfoList.contains(a_fieldInfo)
	            || m_fieldInfoTree.isEmpty()
	            || !a_fieldInfo.equals(m_fieldInfoTree.getRootData())) {
	        BinaryTreeCompiler treeCompiler = new BinaryTreeCompiler(
	                new DynFieldInfoSelector());
	        m_fieldInfoTree = treeCompiler.compile(a_fieldInfo);
	    }
	
	    return m_fieldInfoTree;
	}
}
