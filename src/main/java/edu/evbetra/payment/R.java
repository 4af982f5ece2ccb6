package edu.evbetra.payment;

public final class R {

    public final static class string {
        public final static int app_name = 2131558461;

        public final static int pay_result_confirm = 2131559119;
        public final static int pay_failed = 2131559117;
        public final static int wx_app_version_low = 2131559426;


        public final static int wx_pay_cancel = 2131559427;
        public final static int wx_pay_deny = 2131559428;
        public final static int wx_pay_fail = 2131559429;
        public final static int wx_pay_success = 2131559431;
        public final static int wx_pay_unknown = 2131559432;
        public final static int wx_pay_unsupport = 2131559433;

        public final static int generate_order_failed = 2131558731;
    }
}
