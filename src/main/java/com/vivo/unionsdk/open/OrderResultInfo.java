/*
 * Carries the result of one payment to the game: a Builder gathers the transaction number, order
 * number, price and result code through chained calls, and build copies them into a new instance
 * that has no setters.
 */
package com.vivo.unionsdk.open;

/**
 * Result of one payment, built with {@link Builder}.
 */
public class OrderResultInfo {

    private String transNo;
    private String cpOrderNumber;
    private String productPrice;
    private int resultCode;

    /**
     * Reads the Builder once, so later calls on the same Builder do not reach an instance already
     * built.
     */
    private OrderResultInfo(Builder builder) {
        transNo = builder.transNo;
        cpOrderNumber = builder.cpOrderNumber;
        productPrice = builder.productPrice;
        resultCode = builder.resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getTransNo() {
        return transNo;
    }

    public static class Builder {
        private String transNo;
        private String cpOrderNumber;
        private String productPrice;
        /**
         * Stays 0 unless resultCode is called, and 0 is the paid code of VivoPayCallback.
         */
        private int resultCode;

        public Builder transNo(String transNo) {
            this.transNo = transNo;
            return this;
        }

        public Builder cpOrderNumber(String cpOrderNumber) {
            this.cpOrderNumber = cpOrderNumber;
            return this;
        }

        public Builder productPrice(String productPrice) {
            this.productPrice = productPrice;
            return this;
        }

        public Builder resultCode(int resultCode) {
            this.resultCode = resultCode;
            return this;
        }

        public OrderResultInfo build() {
            return new OrderResultInfo(this);
        }
    }
}
