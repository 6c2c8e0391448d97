package droid.framework.core.model;

import java.util.List;

/**
 * One drawer entry: an id, an icon, a title and the screen it opens (null for an action entry).
 * An entry with children is a group that only expands.
 */
public class NavigationItem {
    private final int id;
    private final int icon;
    private final String title;
    private final Class<?> targetClass;
    private List<NavigationItem> children;
    private boolean expanded;

    public NavigationItem(int id, int icon, String title, Class<?> targetClass) {
        this.id = id;
        this.icon = icon;
        this.title = title;
        this.targetClass = targetClass;
    }

    public int getId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public Class<?> getTargetClass() {
        return targetClass;
    }

    public List<NavigationItem> getChildren() {
        return children;
    }

    public boolean isExpanded() {
        return expanded;
    }
}
