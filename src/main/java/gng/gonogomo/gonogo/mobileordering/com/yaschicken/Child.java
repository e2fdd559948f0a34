/*
 * Keeps one child row's name, modifiers and notes, set in the constructor and read through
 * getters; the fields are package-private, so same-package code can still reassign them.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

public class Child {

    String name;
    String modifiers;
    String notes;

    public Child(String name, String modifiers, String notes) {
        this.name = name;
        this.modifiers = modifiers;
        this.notes = notes;
    }

    public String getName() {
        return name;
    }

    public String getModifiers() {
        return modifiers;
    }

    public String getNotes() {
        return notes;
    }
}
