/*
 * Holds fixed UI strings for several languages and returns one by language tag and integer id.
 * init builds one SparseArray per tag, fills each with ids 1 to 14, and stores them all in a
 * static map. getString first normalizes the requested tag with getLanguage, then reads the id
 * from that tag's table. init must run before getString, because the map stays null until then.
 * Any tag outside the supported list is served from the English table.
 */
package com.dallerio.android.utils;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import java.util.HashMap;

public class DalleRioLanguageUtil {

    private static final String TAG = "DalleRioLanagueUtil";
    /**
     * Maps a language tag such as "zh-tw" to its string table; it is set only by init, and each
     * call to init replaces the whole map with fresh tables.
     */
    private static HashMap<String,SparseArray<String>> sLanguageMap;

    /**
     * Every table is filled with the same ids 1 to 14, so one id means the same message in each
     * language; a new id has to be added to all tables, or lookups in the languages that lack it
     * return the empty default.
     */
    public static void init(){

        sLanguageMap = new HashMap<>();

        /**
         * 台湾
         */
        SparseArray<String> zh_tw =  new SparseArray<>();
        zh_tw.put(1, "您確定要關閉儲值頁面嗎?");
        zh_tw.put(2, "確定");
        zh_tw.put(3, "取消");
        zh_tw.put(4, "您確定要退出嗎?");
        zh_tw.put(5, "友情提示");
        zh_tw.put(6, "獲取商品數據失敗,稍後再試!");
        zh_tw.put(7, "分享成功！");
        zh_tw.put(8, "退出");
        zh_tw.put(9, "是否退出?");
        zh_tw.put(10, "是");
        zh_tw.put(11,"否");
        zh_tw.put(12, "分享失敗");
        zh_tw.put(13, "其他帳號登錄");
        zh_tw.put(14, "是否刪除");
        // Keys are lowercase tags joined by a hyphen; getLanguage compares them with equals, so a
        // caller must pass exactly this spelling.
        sLanguageMap.put("zh-tw", zh_tw);


        /**
         * 中國
         */
        SparseArray<String> cn =  new SparseArray<>();
        cn.put(1, "您确定要关闭充值页面吗?");
        cn.put(2, "确定");
        cn.put(3, "取消");
        cn.put(4, "您确定要退出吗?");
        cn.put(5, "友情提示");
        cn.put(6, "获取商品数据失败,稍后再试!");
        cn.put(7, "分享成功！");
        cn.put(8, "退出");
        cn.put(9, "是否退出?");
        cn.put(10, "是");
        cn.put(11,"否");
        cn.put(12, "分享失败");
        cn.put(13, "其他账号登录");
        cn.put(14, "是否删除");
        sLanguageMap.put("zh-cn", cn);


        /**
         * 新加坡（跟中国用一套）
         */
        SparseArray<String> sg =  new SparseArray<>();
        // The Singapore table is a separate object holding the same text as the mainland table, so
        // editing one does not change the other.
        sg.put(1, "您确定要关闭充值页面吗?");
        sg.put(2, "确定");
        sg.put(3, "取消");
        sg.put(4, "您确定要退出吗?");
        sg.put(5, "友情提示");
        sg.put(6, "获取商品数据失败,稍后再试!");
        sg.put(7, "分享成功！");
        sg.put(8, "退出");
        sg.put(9, "是否退出?");
        sg.put(10, "是");
        sg.put(11,"否");
        sg.put(12, "分享失败");
        sg.put(13, "其他账号登录");
        sg.put(14, "是否删除");
        sLanguageMap.put("zh-sg", sg);


        /**
         * 越南
         */
        SparseArray<String> vi =  new SparseArray<>();
        vi.put(1, "Bạn xác định đóng trang này");
        vi.put(2, "Ok");
        vi.put(3, "Huỷ");
        vi.put(4, "Bạn xác định thoát chứ");
        vi.put(5, "Nhắc hữu tình");
        vi.put(6, "Nhận tham số thương phẩm thất bại, vui lòng thử lại");
        vi.put(7, "Chia sẻ thành công!");
        vi.put(8, "Thoát");
        vi.put(9, "Thoát chứ?");
        vi.put(10, "Có");
        vi.put(11,"Không");
        vi.put(12, "Chia sẻ thất bại");
        vi.put(13, "Đăng nhập tài khoản khác");
        vi.put(14, "Huỷ chứ");
        sLanguageMap.put("vi", vi);

        /**
         * 泰国
         */
        SparseArray<String> th =  new SparseArray<>();
        th.put(1, "คุณยืนยันจะปิดหน้าเติมเงินไหม?");
        th.put(2, "ยืนยัน");
        th.put(3, "ยกเลิก");
        th.put(4, "คุณยืนยันว่าออกใช่ไหม");
        th.put(5, "แจ้งเตือน");
        th.put(6, "รับข้อมูลสินค้าล้มเหลว กรุณาลองใหม่อีกครั้ง!");
        th.put(7, "แชร์สำเร็จ!");
        th.put(8, "ออก");
        th.put(9, "ออกหรือไม่");
        th.put(10, "ใช่");
        th.put(11,"ไม่");
        th.put(12, "แชร์ล้มเหลว");
        th.put(13, "ล็อกอินบัญชีอื่น");
        th.put(14, "ลบหรือไม่?");
        sLanguageMap.put("th", th);


        /**
         * 韩国
         */
        SparseArray<String> ko_kr =  new SparseArray<>();
        ko_kr.put(1, "충전화면을 닫겠습니까?");
        ko_kr.put(2, "확인");
        ko_kr.put(3, "취소");
        ko_kr.put(4, "종료하겠습니까?");
        ko_kr.put(5, "TIP");
        ko_kr.put(6, "상품 정보를 읽어오는데 실패했습니다. 다시 시도하세요!");
        ko_kr.put(7, "공유 성공!");
        ko_kr.put(8, "종료");
        ko_kr.put(9, "종료하겠습니까?");
        ko_kr.put(10, "확인");
        ko_kr.put(11,"취소");
        ko_kr.put(12, "공유 실패");
        ko_kr.put(13, "다른 계정으로 로그인");
        ko_kr.put(14, "삭제하겠습니까?");
        sLanguageMap.put("ko-kr", ko_kr);


        /**
         * 日本
         */
        SparseArray<String> ja_jp =  new SparseArray<>();
        ja_jp.put(1, "チャージ画面を閉じますか？");
        ja_jp.put(2, "OK");
        ja_jp.put(3, "キャンセル");
        ja_jp.put(4, "ログアウトしますか？");
        ja_jp.put(5, "お知らせ");
        ja_jp.put(6, "データを読み込めませんでした。しばらく経ってから再度お試しください");
        ja_jp.put(7, "シェアしました");
        ja_jp.put(8, "ログアウト");
        ja_jp.put(9, "ログアウトしますか？");
        ja_jp.put(10, "はい");
        ja_jp.put(11,"いいえ");
        ja_jp.put(12, "敗北をシェアする");
        ja_jp.put(13, "他のアカウントでログイン");
        ja_jp.put(14, "削除しますか？");
        sLanguageMap.put("ja-jp", ja_jp);



        /**
         * 英文
         */
        SparseArray<String> en =  new SparseArray<>();
        en.put(1, "Are you sure you wish to close the recharge page?");
        en.put(2, "Sure");
        en.put(3, "Cancel");
        en.put(4, "Are you sure you wish to leave?");
        en.put(5, "Tips");
        en.put(6, "Failed to read item data, please try it again later!");
        en.put(7, "Shared!");
        en.put(8, "Leave");
        en.put(9, "Leave?");
        en.put(10, "YES");
        en.put(11,"NO");
        en.put(12, "Failed to share");
        en.put(13, "Use other accounts to login");
        en.put(14, "Delete?");
        // English is the fallback, because getLanguage returns "en" for any tag it does not list,
        // so this key must always be present.
        sLanguageMap.put("en", en);


    }

    /**
     * Returns the tag unchanged when it is one of the seven non-English keys stored by init,
     * otherwise "en". The match is exact and case sensitive, so "zh-TW", "zh_tw" or null all
     * resolve to "en"; for example "ja-jp" stays "ja-jp" while "fr" becomes "en".
     */
    private  static String getLanguage(String language){
        String languageDefalut = "en";
        Log.i(TAG, "language = "+ language);
        if("zh-tw".equals(language) || "zh-cn".equals(language) ||"ko-kr".equals(language)
                ||"ja-jp".equals(language) || "zh-sg".equals(language) || "vi".equals(language)|| "th".equals(language)){
            languageDefalut = language;
        }
        return languageDefalut;
    }

    /**
     * Looks up the message for id in the table chosen by getLanguage. An id with no entry, such as
     * 0 or 15, returns the empty string rather than null. For example getString(ctx, "th", 2)
     * returns the Thai text stored under 2, while getString(ctx, "de", 2) returns the English one.
     */
    public static String getString(Context context, String lanague, int id){

        String locale = getLanguage(lanague);
        return sLanguageMap.get(locale).get(id, "");

    }




}
