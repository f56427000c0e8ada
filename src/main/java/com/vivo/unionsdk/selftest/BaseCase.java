package com.vivo.unionsdk.selftest;

/**
 * <pre>
 *     desc   : 清单组件 (a named manifest component)
 * </pre>
 */
public class BaseCase {

    private String name;

    /**
     * The component's class name as the PackageManager reports it.
     */
    public BaseCase(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
