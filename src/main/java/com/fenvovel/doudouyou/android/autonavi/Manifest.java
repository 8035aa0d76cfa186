/*
 * Keeps the push service's custom permission name as a constant in a nested permission class.
 */
package com.fenvovel.doudouyou.android.autonavi;

/**  
 * 定义权限.
 */
public final class Manifest
{
     
    public static final class permission
    {
         
        public static final String autonavi = "getui.permission.GetuiService.com.fenvovel.doudouyou.android.autonavi";// 个推服务权限名称
    }
    

}
