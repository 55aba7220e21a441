/*
 * Only two manager types.
 */
package io.dcloud.common.DHInterface;

/** Stand-in for the web-app runtime's manager types. */
public interface IMgr {
    enum MgrType { FeatureMgr, WindowMgr }
}
