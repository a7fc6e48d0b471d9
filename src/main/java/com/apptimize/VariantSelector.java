/*
 * apply is called for each node the walk reaches and updates selected: a TestDefinition sets it to
 * itself, or to null when it has a traffic seed, a BaseConfigEvent leaves it as it was, and any
 * other node clears it. For example, an unseeded test followed by an event still yields that test,
 * but a group after it yields null.
 */
package com.apptimize;

// Keeps the variant entry the walk is in when it is rolled out: an entry without a traffic seed is not split
// between users, so each user its filters let in gets it. None outside such an entry.
class VariantSelector extends Child {
    private TestDefinition selected;

    @Override
    public void apply(TreeNode node) {
        if (node instanceof TestDefinition) {
            TestDefinition entry = (TestDefinition) node;
            selected = entry.getTrafficSeed() == null ? entry : null;
        } else if (!(node instanceof BaseConfigEvent)) {
            selected = null;
        }
    }

    TestDefinition get() {
        return selected;
    }
}
