/*
 * Registers one new instance of each of nine bridges with the BuildContext, so that its bridge
 * lookups can find them during conversion.
 */
package com.elnovex.widget.inkBrowser.codec;

public class DefaultBridgeRegistrar implements BridgeExtension {

    public DefaultBridgeRegistrar() {

    }

    @Override
    public void attach(BuildContext ctx) {

        ctx.registerBridge(new CanvasBridge());
        ctx.registerBridge(new ShapeBridge());
        ctx.registerBridge(new StrokeCodec());
        ctx.registerBridge(new CandidateTextCodec());
        ctx.registerBridge(new ImageBridge());
        ctx.registerBridge(new TextNodeCodec());
        ctx.registerBridge(new TextSpanCodec());
        ctx.registerBridge(new TextStyleBridge());
        ctx.registerBridge(new PageBridge());

    }
}
