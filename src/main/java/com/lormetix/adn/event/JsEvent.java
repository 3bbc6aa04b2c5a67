package com.lormetix.adn.event;

/**
 * An event for the ad page: its type code and its name, such as adClose.
 */
public class JsEvent {

    public final int type;
    public final String name;

    public JsEvent(int type, String name) {
        this.type = type;
        this.name = name;
    }
}
