// Stand-in for the Cocos JavaScript bridge: prints each script the engine would evaluate.
package org.cocos2dx.lib;

public class Cocos2dxJavascriptJavaBridge {

    public static void evalString(String script) {
        // This stub only prints the script, unlike Cocos, which evaluates it in the JavaScript
        // engine.
        System.out.println("evalString " + script);
    }
}
