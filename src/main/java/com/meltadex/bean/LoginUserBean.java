/*
 * Holds one response as plain data: a status code, a message, a time string, three loosely typed
 * Object fields and a list of ListBean rows, each row holding many account attributes. Every field
 * is public and also has a getter and a setter that read and write it directly, with no checks or
 * conversion, so both access paths share the same state. Nothing is set up at construction: int
 * fields start at 0 and all others at null.
 */
package com.meltadex.bean;

import java.util.List;

/**
 * Defines no equals, hashCode or toString, so instances compare by identity and print in the
 * default Object form.
 */
public class LoginUserBean {

    public String downTime;
    /**
     * Typed as Object, so it can hold any value; readers must cast, and the getter returns it
     * exactly as stored.
     */
    public Object list2;
    public Object listOpdata;
    public String message;
    public Object page;
    /**
     * Held as an int, so an absent value cannot be told apart from 0.
     */
    public int status;
    /**
     * Stays null until setList is called, because no empty list is created; callers that iterate
     * need a null check.
     */
    public List<ListBean> list;

    /**
     * String fields such as downTime are returned as stored, with no parsing into a date or a
     * number.
     */
    public String getDownTime() {
        return downTime;
    }

    public void setDownTime(String downTime) {
        this.downTime = downTime;
    }

    public Object getList2() {
        return list2;
    }

    /**
     * Accepts any object, including a different type from what earlier calls stored, so readers
     * cannot rely on one type.
     */
    public void setList2(Object list2) {
        this.list2 = list2;
    }

    public Object getListOpdata() {
        return listOpdata;
    }

    public void setListOpdata(Object listOpdata) {
        this.listOpdata = listOpdata;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getPage() {
        return page;
    }

    public void setPage(Object page) {
        this.page = page;
    }

    /**
     * Returns 0 both when the status was never set and when it was set to 0.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns the stored list reference itself, so changes made through it are seen by this
     * object.
     */
    public List<ListBean> getList() {
        return list;
    }

    /**
     * Stores the caller's list as given, null included, without copying it.
     */
    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Static, so rows are created without an outer LoginUserBean and keep no reference to one; a
     * row is tied to the outer object only through the list field.
     */
    public static class ListBean {

        /**
         * Held as a String, unlike the int uId below.
         */
        public String oldUid;
        public String uAccNo;
        /**
         * uActivationTime, uBackgroundImage and uValiTime are Object rather than String, so their
         * runtime type depends on whoever sets them.
         */
        public Object uActivationTime;
        public Object uBackgroundImage;
        public String uBirthday;
        public String uClientAddr;
        public String uCompany;
        public String uCurPlace;
        public String uCurPlacePoint;
        public String uEmail;
        public String uFindPwdCode;
        /**
         * Count fields like this one are plain ints: the setter accepts any value, negatives
         * included, without range checks.
         */
        public int uFindPwdCount;
        public String uFindPwdTime;
        /**
         * The accessors keep the double G of this field name: getUGgender and setUGgender.
         */
        public int uGgender;
        /**
         * uId, userIdOne and userIdTwo are separate int fields, and none is derived from another,
         * so each must be set on its own.
         */
        public int uId;
        public int uIsActive;
        public String uLanguageType;
        public int uLoginCount;
        public String uMobile;
        public String uNickName;
        public int uOccupation;
        public String uOpAddr;
        public String uOpAddrBelong;
        public String uPersontag;
        public String uPinyin;
        public String uPortrait;
        public String uPositions;
        public String uPwd;
        public String uRegTime;
        public String uSchedule;
        public int uSourceType;
        public String uSpecialAccount;
        public String uToCode;
        public String uUpdateTime;
        public Object uValiTime;
        public String uWeixinOpenid;
        public String uWeixinSign;
        public int userIdOne;
        public int userIdTwo;

        public String getOldUid() {
            return oldUid;
        }

        public void setOldUid(String oldUid) {
            this.oldUid = oldUid;
        }

        /**
         * From here on the accessors spell each field with its first letter capitalised, so field
         * uAccNo pairs with getUAccNo and setUAccNo. Keep that pattern when adding a field.
         */
        public String getUAccNo() {
            return uAccNo;
        }

        public void setUAccNo(String uAccNo) {
            this.uAccNo = uAccNo;
        }

        /**
         * Returns the stored Object uncast; callers check its type before casting.
         */
        public Object getUActivationTime() {
            return uActivationTime;
        }

        public void setUActivationTime(Object uActivationTime) {
            this.uActivationTime = uActivationTime;
        }

        public Object getUBackgroundImage() {
            return uBackgroundImage;
        }

        public void setUBackgroundImage(Object uBackgroundImage) {
            this.uBackgroundImage = uBackgroundImage;
        }

        public String getUBirthday() {
            return uBirthday;
        }

        public void setUBirthday(String uBirthday) {
            this.uBirthday = uBirthday;
        }

        public String getUClientAddr() {
            return uClientAddr;
        }

        public void setUClientAddr(String uClientAddr) {
            this.uClientAddr = uClientAddr;
        }

        public String getUCompany() {
            return uCompany;
        }

        public void setUCompany(String uCompany) {
            this.uCompany = uCompany;
        }

        public String getUCurPlace() {
            return uCurPlace;
        }

        public void setUCurPlace(String uCurPlace) {
            this.uCurPlace = uCurPlace;
        }

        public String getUCurPlacePoint() {
            return uCurPlacePoint;
        }

        public void setUCurPlacePoint(String uCurPlacePoint) {
            this.uCurPlacePoint = uCurPlacePoint;
        }

        public String getUEmail() {
            return uEmail;
        }

        public void setUEmail(String uEmail) {
            this.uEmail = uEmail;
        }

        public String getUFindPwdCode() {
            return uFindPwdCode;
        }

        public void setUFindPwdCode(String uFindPwdCode) {
            this.uFindPwdCode = uFindPwdCode;
        }

        /**
         * Returns 0 when the field was never set, the same as an explicit zero.
         */
        public int getUFindPwdCount() {
            return uFindPwdCount;
        }

        public void setUFindPwdCount(int uFindPwdCount) {
            this.uFindPwdCount = uFindPwdCount;
        }

        public String getUFindPwdTime() {
            return uFindPwdTime;
        }

        public void setUFindPwdTime(String uFindPwdTime) {
            this.uFindPwdTime = uFindPwdTime;
        }

        public int getUGgender() {
            return uGgender;
        }

        public void setUGgender(int uGgender) {
            this.uGgender = uGgender;
        }

        public int getUId() {
            return uId;
        }

        public void setUId(int uId) {
            this.uId = uId;
        }

        public int getUIsActive() {
            return uIsActive;
        }

        public void setUIsActive(int uIsActive) {
            this.uIsActive = uIsActive;
        }

        public String getULanguageType() {
            return uLanguageType;
        }

        public void setULanguageType(String uLanguageType) {
            this.uLanguageType = uLanguageType;
        }

        public int getULoginCount() {
            return uLoginCount;
        }

        public void setULoginCount(int uLoginCount) {
            this.uLoginCount = uLoginCount;
        }

        public String getUMobile() {
            return uMobile;
        }

        public void setUMobile(String uMobile) {
            this.uMobile = uMobile;
        }

        public String getUNickName() {
            return uNickName;
        }

        public void setUNickName(String uNickName) {
            this.uNickName = uNickName;
        }

        public int getUOccupation() {
            return uOccupation;
        }

        public void setUOccupation(int uOccupation) {
            this.uOccupation = uOccupation;
        }

        public String getUOpAddr() {
            return uOpAddr;
        }

        public void setUOpAddr(String uOpAddr) {
            this.uOpAddr = uOpAddr;
        }

        public String getUOpAddrBelong() {
            return uOpAddrBelong;
        }

        public void setUOpAddrBelong(String uOpAddrBelong) {
            this.uOpAddrBelong = uOpAddrBelong;
        }

        public String getUPersontag() {
            return uPersontag;
        }

        public void setUPersontag(String uPersontag) {
            this.uPersontag = uPersontag;
        }

        public String getUPinyin() {
            return uPinyin;
        }

        public void setUPinyin(String uPinyin) {
            this.uPinyin = uPinyin;
        }

        public String getUPortrait() {
            return uPortrait;
        }

        public void setUPortrait(String uPortrait) {
            this.uPortrait = uPortrait;
        }

        public String getUPositions() {
            return uPositions;
        }

        public void setUPositions(String uPositions) {
            this.uPositions = uPositions;
        }

        public String getUPwd() {
            return uPwd;
        }

        public void setUPwd(String uPwd) {
            this.uPwd = uPwd;
        }

        public String getURegTime() {
            return uRegTime;
        }

        public void setURegTime(String uRegTime) {
            this.uRegTime = uRegTime;
        }

        public String getUSchedule() {
            return uSchedule;
        }

        public void setUSchedule(String uSchedule) {
            this.uSchedule = uSchedule;
        }

        public int getUSourceType() {
            return uSourceType;
        }

        public void setUSourceType(int uSourceType) {
            this.uSourceType = uSourceType;
        }

        public String getUSpecialAccount() {
            return uSpecialAccount;
        }

        public void setUSpecialAccount(String uSpecialAccount) {
            this.uSpecialAccount = uSpecialAccount;
        }

        public String getUToCode() {
            return uToCode;
        }

        public void setUToCode(String uToCode) {
            this.uToCode = uToCode;
        }

        public String getUUpdateTime() {
            return uUpdateTime;
        }

        public void setUUpdateTime(String uUpdateTime) {
            this.uUpdateTime = uUpdateTime;
        }

        public Object getUValiTime() {
            return uValiTime;
        }

        public void setUValiTime(Object uValiTime) {
            this.uValiTime = uValiTime;
        }

        public String getUWeixinOpenid() {
            return uWeixinOpenid;
        }

        public void setUWeixinOpenid(String uWeixinOpenid) {
            this.uWeixinOpenid = uWeixinOpenid;
        }

        public String getUWeixinSign() {
            return uWeixinSign;
        }

        public void setUWeixinSign(String uWeixinSign) {
            this.uWeixinSign = uWeixinSign;
        }

        public int getUserIdOne() {
            return userIdOne;
        }

        public void setUserIdOne(int userIdOne) {
            this.userIdOne = userIdOne;
        }

        public int getUserIdTwo() {
            return userIdTwo;
        }

        public void setUserIdTwo(int userIdTwo) {
            this.userIdTwo = userIdTwo;
        }
    }
}
