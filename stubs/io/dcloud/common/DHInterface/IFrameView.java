package io.dcloud.common.DHInterface;

/** Stand-in for the web-app runtime's frame (page) view type. */
public interface IFrameView {
}
