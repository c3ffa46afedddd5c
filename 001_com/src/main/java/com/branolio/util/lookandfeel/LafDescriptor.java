/*
 * Holds a look and feel's display name, the class name handed to UIManager, and whether it is
 * dark. toString gives the display name, and applyTheme is an empty hook that subclasses override
 * to adjust UIManager defaults after installation.
 */
package com.branolio.util.lookandfeel;

public class LafDescriptor {
    protected String name;
    protected String className;
    protected boolean dark;

    public LafDescriptor(String name, String className, boolean dark) {
        this.name = name;
        this.className = className;
        this.dark = dark;
    }

    public String getName() {
        return name;
    }

    public String getClassName() {
        return className;
    }

    public boolean isDark() {
        return dark;
    }

    @Override
    public String toString() {
        return getName();
    }

    public void applyTheme() {}
}
