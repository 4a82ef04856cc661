// Stand-in for the aggregating host's core (com.s.core, not available): the game's app settings.
package com.s.core.model;

public class AppConfig {
    public String appId;
}
