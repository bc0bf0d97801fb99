/*
 * Holds Bundle key strings, grouped in nested classes by screen, so the writing and reading code
 * share one constant.
 */
package com.global.bundle;

public class Bundle_Constants {

    public class Activity_Search_App_Constants{

        public static final String KEY_ACTIVITY_RESULT_APP = "activity_result_app";
    }

    public class Activity_View_All_People_Constants{

        public static final String KEY_PEOPLE_TYPE = "key_people_type";
    }


    public class Activity_Other_User_Details_Constants{

        public static final String KEY_OTHER_USER_ID = "other_user_id";

    }
}
