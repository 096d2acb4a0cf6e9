package com.projectkorra.projectkorra;

/**
 * Stand-in for ProjectKorra's elements, with the ones the example abilities use.
 */
public class Element {

    /**
     * Only Air, Fire and Lightning exist here; ProjectKorra defines many more elements.
     */
    public static final Element AIR = new Element("Air");
    public static final Element FIRE = new Element("Fire");

    private final String name;

    public Element(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static class SubElement extends Element {

        public static final SubElement LIGHTNING = new SubElement("Lightning", FIRE);

        private final Element parent;

        public SubElement(String name, Element parent) {
            super(name);
            this.parent = parent;
        }

        public Element getParentElement() {
            return parent;
        }
    }
}
