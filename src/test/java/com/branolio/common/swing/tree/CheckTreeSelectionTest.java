/*
 * Checks the check-box tree selection that CheckTreeSelectionHandler puts on a JTree. Checking a
 * node checks its descendants. A parent whose children are only partly checked reports a partial
 * state, and checking every child checks the parent. Unchecking one child under a checked ancestor
 * leaves its siblings and the other branches checked. checkedNodes flattens getAllSelectedPaths
 * into the nodes at their ends.
 */
package com.branolio.common.swing.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

/** The check marks of the report dialogs' client/project tree (ProjectTree's selection). */
class CheckTreeSelectionTest {

    /**
     * The tree is built in the constructor: root has children Acme (with Site and Shop) and Other
     * (with App).
     */
    private final DefaultMutableTreeNode root = new DefaultMutableTreeNode("projects");
    private final DefaultMutableTreeNode acme = new DefaultMutableTreeNode("Acme");
    private final DefaultMutableTreeNode site = new DefaultMutableTreeNode("Site");
    private final DefaultMutableTreeNode shop = new DefaultMutableTreeNode("Shop");
    private final DefaultMutableTreeNode other = new DefaultMutableTreeNode("Other");
    private final DefaultMutableTreeNode app = new DefaultMutableTreeNode("App");
    private final CheckTreeSelectionHandler handler;

    CheckTreeSelectionTest() {
        root.add(acme);
        acme.add(site);
        acme.add(shop);
        root.add(other);
        other.add(app);
        // The handler is built over the finished tree, so it sees all of its nodes.
        handler = new CheckTreeSelectionHandler(new JTree(new DefaultTreeModel(root)));
    }

    private static TreePath path(DefaultMutableTreeNode node) {
        return new TreePath(node.getPath());
    }

    /**
     * getAllSelectedPaths includes implied descendants, so this set shows every checked node, not
     * just the paths that were clicked.
     */
    private Set<Object> checkedNodes() {
        Set<Object> nodes = new HashSet<>();
        for (TreePath path : handler.getAllSelectedPaths()) {
            nodes.add(path.getLastPathComponent());
        }
        return nodes;
    }

    @Test
    void aCheckedClientChecksItsProjectsAndAllProjectsCheckTheClient() {
        CheckBoxSelectionModel model = handler.getSelectionModel();
        // Checking Acme also checks Site and Shop, while root is only partly checked because Other
        // is not.
        model.addSelectionPath(path(acme));
        assertEquals(Set.of(acme, site, shop), checkedNodes());
        assertTrue(model.isPathSelected(path(shop), true));
        assertTrue(model.isPartiallySelected(path(root)));

        model.clearSelection();
        // With only Site checked, Acme is partial; adding Shop completes its children, so Acme
        // counts as checked and no longer partial.
        model.addSelectionPath(path(site));
        assertTrue(model.isPartiallySelected(path(acme)));
        model.addSelectionPath(path(shop));
        assertTrue(model.isPathSelected(path(acme), false));
        assertFalse(model.isPartiallySelected(path(acme)));
    }

    @Test
    void uncheckingAProjectOfACheckedClientKeepsTheOthers() {
        CheckBoxSelectionModel model = handler.getSelectionModel();
        // Checking root and then unchecking Site leaves Shop, Other and App. Root and Acme drop
        // out of the set because they are no longer fully checked.
        model.addSelectionPath(path(root));
        model.removeSelectionPath(path(site));
        assertEquals(Set.of(shop, other, app), checkedNodes());
        // Acme keeps a partial state because Shop is still checked.
        assertTrue(model.isPartiallySelected(path(acme)));
        assertFalse(model.isPathSelected(path(site), true));
    }
}
