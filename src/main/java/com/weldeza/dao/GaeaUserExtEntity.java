/*
 * Carries a user's extended profile, from nickname and location to identity, security-question and
 * binding fields, as thirty plain strings, and moves it through an Android Parcel. writeToParcel
 * emits the fields in declaration order, the Parcel constructor reads them back in that same
 * order, and CREATOR routes unparcelling to that constructor. No field is parsed or checked here,
 * so numeric-looking or flag-like values stay as text.
 */
package com.weldeza.dao;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户扩展信息实体
 */
public class GaeaUserExtEntity implements Parcelable {
    public String guid;        // 唯一id
    public String nickname;        // 昵称
    public String sex;            // 性别
    public String age;            // 年龄
    public String birthday;        // 生日
    public String constellation;        // 星座
    public String province;        // 省
    public String city;            // 市
    public String qualification;
    public String industry;        // 行业类别
    public String career;        // 职业
    public String income;        // 收入
    public String avatar;        // 头像
    public String score;        // 评分
    public String level;        // 等级
    /**
     * Like the other status fields below, a flag kept as text; nothing here converts or validates
     * it.
     */
    public String is_vip;        // 是否为VIP
    public String real_name;    // 真实姓名
    public String identity_card;    // 身份证号
    public String identity_pic;        // 身份证照片地址
    public String is_confirm_real;        // 是否进行过实名认证
    public String is_safe;        // 是否设置密保
    public String safe_question;    // 密保问题
    public String safe_answer;        // 密保答案
    public String register_channel;    // 注册渠道
    public String register_time;    // 注册时间
    public String mobile;        // 手机
    public String email;         // 邮箱
    public String is_mobile;        // 手机号绑定状态
    public String is_email;        // 邮箱绑定状态
    public String status;        // 用户状态

    /**
     * Returns 0 because the object holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(guid);
        dest.writeString(nickname);
        dest.writeString(sex);
        dest.writeString(age);
        dest.writeString(birthday);
        dest.writeString(constellation);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(qualification);
        dest.writeString(industry);
        dest.writeString(career);
        dest.writeString(income);
        dest.writeString(avatar);
        dest.writeString(score);
        dest.writeString(level);
        dest.writeString(is_vip);
        dest.writeString(real_name);
        dest.writeString(identity_card);
        dest.writeString(identity_pic);
        dest.writeString(is_confirm_real);
        dest.writeString(is_safe);
        dest.writeString(safe_question);
        dest.writeString(safe_answer);
        dest.writeString(register_channel);
        dest.writeString(register_time);
        dest.writeString(mobile);
        dest.writeString(email);
        dest.writeString(is_mobile);
        dest.writeString(is_email);
        dest.writeString(status);
    }

    /**
     * Leaves every field null, for building an entity in code rather than from a Parcel.
     */
    public GaeaUserExtEntity() {
    }

    /**
     * Consumes the thirty strings in the order writeToParcel wrote them, so the first read is guid
     * and the last is status.
     */
    protected GaeaUserExtEntity(Parcel in) {
        this.guid = in.readString();
        this.nickname = in.readString();
        this.sex = in.readString();
        this.age = in.readString();
        this.birthday = in.readString();
        this.constellation = in.readString();
        this.province = in.readString();
        this.city = in.readString();
        this.qualification = in.readString();
        this.industry = in.readString();
        this.career = in.readString();
        this.income = in.readString();
        this.avatar = in.readString();
        this.score = in.readString();
        this.level = in.readString();
        this.is_vip = in.readString();
        this.real_name = in.readString();
        this.identity_card = in.readString();
        this.identity_pic = in.readString();
        this.is_confirm_real = in.readString();
        this.is_safe = in.readString();
        this.safe_question = in.readString();
        this.safe_answer = in.readString();
        this.register_channel = in.readString();
        this.register_time = in.readString();
        this.mobile = in.readString();
        this.email = in.readString();
        this.is_mobile = in.readString();
        this.is_email = in.readString();
        this.status = in.readString();
    }

    /**
     * Android looks up this static field to rebuild instances; createFromParcel hands the Parcel
     * to the protected constructor.
     */
    public static final Creator<GaeaUserExtEntity> CREATOR = new Creator<GaeaUserExtEntity>() {
        @Override
        public GaeaUserExtEntity createFromParcel(Parcel source) {
            return new GaeaUserExtEntity(source);
        }

        @Override
        public GaeaUserExtEntity[] newArray(int size) {
            return new GaeaUserExtEntity[size];
        }
    };
}
