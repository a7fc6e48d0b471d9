package com.apptimize;

// Keeps the variant entry the walk is in when it is rolled out: an entry without a traffic seed is not split
// between users, so each user its filters let in gets it. None outside such an entry.
class VariantSelector extends Child {
    private TestDefinition selected;

    @Override
    public void apply(TreeNode treenode) {
        if (treenode instanceof TestDefinition) {
            TestDefinition entry = (TestDefinition) treenode;
            selected = entry.getTrafficSeed() == null ? entry : null;
        } else if (!(treenode instanceof BaseConfigEvent)) {
            selected = null;
        }
    }

    TestDefinition get() {
        return selected;
    }
}
