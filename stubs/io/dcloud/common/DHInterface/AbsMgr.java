package io.dcloud.common.DHInterface;

/** Stand-in for the web-app runtime's manager: one event entry point. */
public abstract class AbsMgr implements IMgr {
    public abstract Object processEvent(MgrType type, int event, Object args);
}
