package droid.framework.core.model;

import java.util.List;

/**
 * One drawer entry: an id, an icon, a title and the screen it opens (null for an action entry).
 */
public class NavigationItem {
    private final int id;
    private final int icon;
    private final String title;
    private final Class<?> targetClass;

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

    /**
     * The drawer's entries are all single entries: none has children, so none is a group.
     */
    public List<NavigationItem> getChildren() {
        return null;
    }

    public boolean isExpanded() {
        return false;
    }
}
