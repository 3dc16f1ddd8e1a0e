package br.com.syvinix.types;

/**
 * One entry of the navigation drawer: its text and the drawable resource shown beside it.
 */
public class DrawerItem {

    private final String name;
    private final int icon;

    public DrawerItem(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

}
