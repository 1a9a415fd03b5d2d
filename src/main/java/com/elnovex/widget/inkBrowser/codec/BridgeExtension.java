/*
 * Callback that BuildContext invokes so that bridges can be registered on it.
 */
package com.elnovex.widget.inkBrowser.codec;

/**
 * 在{@link BuildContext}需要桥接时被调用的扩展。
 */
public interface BridgeExtension {

    void attach(BuildContext buildContext);
}
