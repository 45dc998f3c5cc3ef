// Stand-in for the payment service (Alipay / WeChat Pay): nothing can be paid here, so every payment
// answers unpaid (Alipay's failure code 4000); only a test sets another answer (9000 paid, 8000 unknown).
package com.syderen.billing;

public class Payment {
    public static final int UNPAID = 4000;
    /** The payment service's answer; changed by tests only. */
    public static int answer = UNPAID;

    /** Pays money yuan and returns the payment service's result code. */
    public static int pay(int money) {
        return answer;
    }
}
