package com.melvenex.cameralib.alibaba.apiimpl.setting;

import com.melvenex.cameralib.ui.setting.IInfraredCode;

/**
 * Infrared mode codes for this platform: 0 off, 1 on, 2 auto.
 */
public class ALInfraredCode implements IInfraredCode {

    /**
     <Enum id="0">
     <Desc language="zh-CN">关闭</Desc>
     <Desc language="en">off</Desc>
     </Enum>
     <Enum id="1">
     <Desc language="zh-CN">打开</Desc>
     <Desc language="en">open</Desc>
     </Enum>
     */
   public int getOpenCode(){
       return 1;
   }

    public int getCloseCode(){
        return 0;
    }
   public int getAutoCode(){
       return 2;
   }
}
