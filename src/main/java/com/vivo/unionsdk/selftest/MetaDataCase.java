/*
 * Pairs a name held by the superclass with a string value fixed at construction; ManifestInfo
 * stores these as providers.
 */
package com.vivo.unionsdk.selftest;

/**
 * <pre>
 *     desc   : MetaData类型
 * </pre>
 */
public class MetaDataCase extends BaseCase {
    private String value;

    public MetaDataCase(String name, String value) {
        super(name);
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
