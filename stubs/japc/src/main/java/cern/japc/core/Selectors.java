/*
 * Stand-in for the outside class of the same name, which cannot be had: only the members this
 * project calls.
 */
package cern.japc.core;

public final class Selectors {

    /** The selector of a value that belongs to no cycle: its id is empty. */
    public static final Selector NO_SELECTOR = new Selector("", null);

    private Selectors() {
    }

    /**
     * @param machine The machine (timing domain), e.g. PSB
     * @return The selector of all users of that machine, e.g. PSB.USER.ALL
     */
    public static Selector createUserAllSelector(String machine) {
        return new Selector(machine + ".USER.ALL", null);
    }
}
