/*
 * Wraps the IPCManager device SDK to page through camera events, recordings and pictures and to
 * delete them in batches, turning each string response into JSON for an ImiCallback. The methods
 * that loop run on the shared thread pool. Each round creates a fresh CountDownLatch, issues one
 * asynchronous request and blocks on await until that request's callback counts the latch down.
 * Loop control and results live in shared fields (isRunning, pageStart, mArray, mCountDownLatch
 * and the static delete counters), which each loop sets up at its start and which the callbacks
 * update before releasing the latch. Single-request methods report an empty response or a JSON
 * error through onFailed, except the delete calls, which report an empty response as zero deleted.
 */
package com.melvenex.cameralib.alibaba.apiimpl;

import android.text.TextUtils;
import android.util.Log;

import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.iotplan.telvelia.iot.api.IPCManager;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.fentaria.loglib.Ilog;
import com.melvenex.cameralib.device.ICameraServerMessage;
import com.melvenex.cameralib.ui.alarm.bean.AlarmItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

public class ALCameraServerMessage  implements ICameraServerMessage {

    final String TAG= ALCameraServerMessage.class.getSimpleName();

    public static final int EVENT_VIDEO = 1001;        //视频消息
    public static final int CARD_VIDEO = 1002;         //卡回看

    /**
     * Page index for the paging loops. It starts at 0 on each run and increments only after a
     * non-empty page. Methods with a pageStart parameter read that parameter, not this field.
     */
    int pageStart= 0;

    /**
     * Page size used by both paging loops, and a page shorter than this ends the loop. With 100,
     * pages of 100, 100 and 37 items give three requests and 237 items.
     */
    int pageSize= 100;

    /**
     * Accumulates the items of every page of the current paging run. It is replaced by a new array
     * at the start of each run and handed to the callback when the loop ends.
     */
    JSONArray mArray;
    /**
     * Latch for the request in flight. The worker awaits it and the request's callback counts it
     * down, so a new one is created before each request.
     */
    CountDownLatch mCountDownLatch;
    /**
     * Item count of the last page, set to 0 when the page is null or empty.
     */
    int arrayLength=20;
    /**
     * Loop flag shared by the batch and paging loops. Callbacks clear it so the worker stops after
     * the current round.
     */
    boolean isRunning= false;

    // 需要删除的总量
    static int  mNeedDeletePicNum;
    // 删除的图片数量
    static int  mDeletePicNum;
    /**
     * Exclusive end index of the current batch in deleteAllDevPictureFileByID, capped at the list
     * size.
     */
    static int  mEndDelectPicOffset;

    /**
     * Queries one page of events and hands back the whole parsed response object, unlike
     * getEventAlarmData, which extracts the "eventList" array. Failures are reported with code -1
     * and the exception text.
     */
    @Override
    public void getEventPageLst(Integer type, long timeStart, String deviceId, long timeEnd, int pageStart, int limit, ImiCallback<JSONObject> callback) {
        Ilog.d(TAG,"getEventPageLst  ->  type "+type+" timeStart "+timeStart
                +"timeEnd"+timeEnd +" did  "+deviceId +" pageStart "+pageStart+" limit "+limit);
        IPCManager.getInstance().getDevice(deviceId).queryEventLst(timeStart, timeEnd, type,
                pageStart, limit, new ILRequestCallback() {
                    @Override
                    public void onFailed(ILException e) {
                        Ilog.e(TAG," getEventPageLst  onFailure "+e.toString());
                        callback.onFailed(-1,e.toString());
                    }

                    @Override
                    public void onSuccess(String response) {
                        Ilog.i(TAG,"  getEventPageLst onResponse "+response);
                        // An empty response or a parse error is reported as a failure.
                        if(TextUtils.isEmpty(response)) {
                            callback.onFailed(-1,"empty response");
                            return;
                        }

                        try{
                            JSONObject object= new JSONObject(response);
                            callback.onSuccess(object);
                        }catch (Exception e) {
                            e.printStackTrace();
                            callback.onFailed(-1,e.toString());
                        }
                    }
                });
    }


    /**
     * Delegates to getEventAlarmData with the given page.
     */
    @Override
    public void getAlarmDeviceData(String eventType, String cloudStorage, long timeStart,
                                   String did, long timeEnd, int pageStart, int pageSize, ImiCallback<JSONArray> callback) {
        Log.d(TAG, "getAlarmDeviceData: timeStart "+timeStart+ " timeEnd   "+timeEnd);
        getEventAlarmData(eventType, timeStart, did, timeEnd, pageStart, pageSize, callback);
    }

    /**
     * Same event query as above, starting from page 0.
     */
    @Override
    public void getAlarmDeviceData(String eventType, String cloudStorage, long timeStart,
                                   String did, long timeEnd, int pageSize, ImiCallback<JSONArray> callback) {
        getEventAlarmData(eventType, timeStart, did, timeEnd, 0, pageSize, callback);
    }

    /**
     * 分页拉取全部数据：queryType 为 101 时查询事件列表，否则查询录像列表
     */
    @Override
    public void getAlarmDeviceDataAll(int queryType, String eventType, long timeStart, String did,
                                      long timeEnd, ImiCallback<JSONArray> callback) {
        // The loop runs on a pool thread because each round blocks on await. The method returns at
        // once and the result arrives only through callback.
        ThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                // Each run restarts from page 0 with a fresh accumulator, so items from an earlier
                // run are not mixed in.
                pageStart=0;isRunning=true;mArray= new JSONArray();
                while(isRunning){
                    // A new latch is made each round because a CountDownLatch that has reached
                    // zero cannot be reset.
                    mCountDownLatch = new CountDownLatch(1);
                    // FLAG_EVENT selects the event list. Any other queryType pages the recording
                    // list through getVodAlarmData.
                    if(queryType == FLAG_EVENT) {
                        getEventAlarmData(eventType, timeStart, did, timeEnd, pageStart, pageSize, new ImiCallback<JSONArray>() {
                            @Override
                            public void onFailed(int i, String s) {
                                // A failed page ends the whole run, and the pages already gathered
                                // in mArray are not delivered.
                                callback.onFailed(i,s);
                                isRunning=false;
                                mCountDownLatch.countDown();
                            }

                            @Override
                            public void onSuccess(JSONArray jsonArray) {
                                // pageStart advances only for a non-empty page, so the next round
                                // asks for the following page.
                                if(jsonArray!=null && jsonArray.length()>0){
                                    pageStart ++;
                                    arrayLength= jsonArray.length();
                                }else {
                                    arrayLength =0;
                                }
                                // A short page means there is no more data. With pageSize 100, a
                                // page of 37 stops the loop, and so does an empty page.
                                if(arrayLength < pageSize){ isRunning=false; }
                                joinJSONArray(mArray, jsonArray);
                                // isRunning is already settled when the latch is released, so the
                                // worker re-checks it and leaves the loop before or while the
                                // final callback runs.
                                mCountDownLatch.countDown();
                                if(!isRunning)
                                    callback.onSuccess(mArray);
                            }
                        });
                    }else {
                        // Same page handling as the event branch, but over the recording list.
                        getVodAlarmData(eventType, timeStart, did, timeEnd, pageStart, pageSize, new ImiCallback<JSONArray>() {
                            @Override
                            public void onFailed(int i, String s) {
                                callback.onFailed(i,s);
                                isRunning=false;
                                mCountDownLatch.countDown();
                            }

                            @Override
                            public void onSuccess(JSONArray jsonArray) {
                                if(jsonArray!=null && jsonArray.length()>0){
                                    pageStart ++;
                                    arrayLength= jsonArray.length();
                                }else {
                                    arrayLength =0;
                                }
                                if(arrayLength < pageSize){ isRunning=false; }
                                joinJSONArray(mArray, jsonArray);
                                mCountDownLatch.countDown();
                                if(!isRunning) {
                                    Log.d(TAG, "onSuccess pageStart: "+pageStart);
                                    callback.onSuccess(mArray);
                                }
                            }
                        });
                    }
                    try {
                        // If a page callback is never invoked, this await never returns and the
                        // worker stays blocked.
                        mCountDownLatch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Log.e(TAG, "getAlarmDeviceDataAll: "+e);
                    }
                }
            }
        });
    }

    /**
     * Shortcut that pages the event list.
     */
    @Override
    public void getAlarmDeviceDataAll(String eventType, long timeStart, String did, long timeEnd,
                                      ImiCallback<JSONArray> callback) {
        getAlarmDeviceDataAll(FLAG_EVENT,eventType,timeStart,did,timeEnd,callback);
    }


    /**
     * 分批删除报警事件，每批 delectOffset 条
     */
    @Override
    public void deleteAllDevPictureFileByID( String did, int delectOffset,List<String> videoRecordId,
                                             ImiCallback<Integer> callback){
        // Runs the batches on a pool thread because each batch waits on the latch before the next
        // one begins.
        ThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                isRunning = true;
                // These progress counters are static, so all instances of this class share them.
                mNeedDeletePicNum= videoRecordId.size();
                mDeletePicNum= 0;
                // One list is reused and cleared each round, so each request carries only the
                // current batch's ids.
                List<String> videoRecordIdCopy= new ArrayList<>();
                Ilog.e(TAG,  "deleteAllDevPictureFileByIDstart");
                while(isRunning){
                    // The batch end is the running total plus delectOffset, capped at the list
                    // size. For example, 250 ids with delectOffset 100 give the ranges 0-100,
                    // 100-200 and 200-250.
                    mEndDelectPicOffset = mDeletePicNum+ delectOffset;
                    if(mEndDelectPicOffset > mNeedDeletePicNum){
                        mEndDelectPicOffset= mNeedDeletePicNum;
                    }
                    videoRecordIdCopy.clear();
                    try {
                        // If subList rejects the range, the exception is only logged and the batch
                        // stays empty.
                        videoRecordIdCopy.addAll(videoRecordId.subList(mDeletePicNum, mEndDelectPicOffset));
                    }catch (Exception e){
                        Log.d(TAG, e.toString());
                    }

                    mCountDownLatch= new CountDownLatch(1);
                    // Each batch goes through deleteDevPictureFileByID, which reports the server's
                    // "deleteNum" count.
                    deleteDevPictureFileByID(did,videoRecordIdCopy, new ImiCallback<Integer>() {
                        @Override
                        public void onFailed(int i, String s) {
                            // A failed batch stops the loop without calling callback here. The
                            // outcome is decided after the loop from the counters.
                            isRunning= false;
                            mCountDownLatch.countDown();
                        }

                        @Override
                        public void onSuccess(Integer integer) {
                            mDeletePicNum += integer;
                            // Stops when every id is deleted or when the server's count differs
                            // from the batch end. A first batch of 100 that reports 98 gives 98 !=
                            // 100 and stops the loop.
                            if(mDeletePicNum == mNeedDeletePicNum || mDeletePicNum != mEndDelectPicOffset){
                                isRunning= false;
                            }
                            mCountDownLatch.countDown();
                        }
                    });

                    try {
                        mCountDownLatch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interrupt also ends the loop, and the outcome is then judged from the
                        // counters in the same way.
                        isRunning=false;
                        Ilog.e(TAG,  "deleteAllDevPictureFileByID: "+e.toString());
                    }
                }
                Ilog.e(TAG, "deleteAllDevPictureFileByID: mDeletePicNum="+mDeletePicNum );
                // Success requires the running total to equal the last batch end. In the 98-of-100
                // example this reports "error delect=98,except=100".
                if(!isRunning){
                    if(mDeletePicNum != mEndDelectPicOffset){
                        callback.onFailed(-1,"error delect="+mDeletePicNum+",except="+mEndDelectPicOffset);
                    }else {
                        callback.onSuccess(mDeletePicNum);
                    }
                }
            }
        });
    }

    /**
     * Deletes events by id in one request and returns the "deleteNum" count from the response. An
     * empty response counts as 0 deleted, and a missing key fails through the catch.
     */
    @Override
    public void deleteDevPictureFileByID(String did, List<String> picIdLst, ImiCallback<Integer> callback ) {
        IPCManager.getInstance().deleteEventsByids(did, picIdLst, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Ilog.d(TAG, "onFailure: "+e.toString());
                callback.onFailed(-1,e.toString());
            }

            @Override
            public void onSuccess(String response) {
                Ilog.d(TAG, "onResponse: batchDeleteDevPictureFile --> "+response);

                if(TextUtils.isEmpty(response)){
                    callback.onSuccess(0);
                    return;
                }

                try{
                    JSONObject object= new JSONObject(response);
                    int deletedNum=  object.getInt("deleteNum");
                    callback.onSuccess(deletedNum);
                }catch (Exception e){
                    e.printStackTrace();
                    callback.onFailed(-1,e.toString());
                }
            }
        });
    }


    /**
     * 删除报警图片
     */
    @Override
    public void deleteDevPictureFileByPicID(String did, List<String> picIdLst,
                                            ImiCallback<Integer> callback){
        // Same shape as deleteDevPictureFileByID, but it goes through batchDeleteDevPictureFile
        // and reads the count from "deleteCount".
        IPCManager.getInstance().batchDeleteDevPictureFile(did, picIdLst, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Ilog.d(TAG, "onFailure: "+e.toString());
                callback.onFailed(-1,e.toString());
            }

            @Override
            public void onSuccess(String response) {
                Ilog.d(TAG, "onResponse: batchDeleteDevPictureFile --> "+response);

                if(TextUtils.isEmpty(response)){
                    callback.onSuccess(0);
                    return;
                }

                try{
                    JSONObject object= new JSONObject(response);
                    int deletedNum=  object.getInt("deleteCount");
                    callback.onSuccess(deletedNum);
                }catch (Exception e){
                    e.printStackTrace();
                    callback.onFailed(-1,e.toString());
                }
            }
        });
    }

    /**
     * 删除全部的录像数据
     */
    @Override
    public void deleteVideoDataAll(String did, List<String> videoRecordId, ImiCallback<Integer> callback) {
        // Deletes in batches of up to 99 ids on a pool thread, one request at a time, using the
        // static counters declared below.
        ThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                isRunning= true;
                mNeedDeleteNum= videoRecordId.size();
                mDeleteVedioNum=0;

                List<String> videoRecordIdCopy= new ArrayList<>();
                while(isRunning){
                    // The batch end is the total so far plus 99, capped at the list size. For
                    // example, 150 ids give the ranges 0-99 and 99-150.
                    endDelectOffset= mDeleteVedioNum + 99;
                    if(endDelectOffset > mNeedDeleteNum){
                        endDelectOffset= mNeedDeleteNum;
                    }
                    videoRecordIdCopy.clear();
                    videoRecordIdCopy.addAll(videoRecordId.subList(mDeleteVedioNum, endDelectOffset));

                    mCountDownLatch= new CountDownLatch(1);
                    // Counts arrive through deleteVideoData, which reads "deletedCount".
                    deleteVideoData(did,videoRecordIdCopy, new ImiCallback<Integer>() {
                        @Override
                        public void onFailed(int i, String s) {
                            // A failed batch is reported at once and stops the loop.
                            callback.onFailed(i,s);
                            isRunning=false;
                            mCountDownLatch.countDown();
                        }

                        @Override
                        public void onSuccess(Integer integer) {
                            mDeleteVedioNum += integer;
                            // This batch's end is kept, as the worker moves endDelectOffset on
                            // once the latch is released.
                            int batchEnd= endDelectOffset;
                            if(mDeleteVedioNum == mNeedDeleteNum ||  mDeleteVedioNum != batchEnd)
                                isRunning=false;

                            mCountDownLatch.countDown();

                            // A count that differs from the batch end is reported as a failure.
                            // Otherwise success is reported only once the loop stops, which here
                            // means the total has reached the list size.
                            if(mDeleteVedioNum != batchEnd){
                                callback.onFailed(-1,"error delect="+mDeleteVedioNum+",except="+batchEnd);
                            }else if(!isRunning){
                                callback.onSuccess(mDeleteVedioNum);
                            }
                        }
                    });
                    try {
                        mCountDownLatch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Ilog.e(TAG, "deleteVideoDataAll: "+e.toString() );
                    }
                }
            }
        });
    }

    /**
     * Progress counters for deleteVideoDataAll: the total to delete, the count deleted so far and
     * the end of the current batch.
     */
    static int  mNeedDeleteNum;
    static int  mDeleteVedioNum;
    static int  endDelectOffset;
    /**
     * 批量删除录像数据
     */
    private void deleteVideoData(String did, List<String> videoRecordId, ImiCallback<Integer> callback){
        IPCManager.getInstance().getDevice(did).batchDeleteDevVideoFiles(videoRecordId, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "deleteVideoData: onFailure"+e.toString());
                callback.onFailed(-1,e.toString());
            }

            @Override
            public void onSuccess(String response) {
                Ilog.d(TAG, "onResponse: deleteVideoData --> "+response);
                // An empty response counts as zero deleted, which stops the deleteVideoDataAll loop.
                if(TextUtils.isEmpty(response)) {
                    callback.onSuccess(0);
                    return;
                }

                try {
                    JSONObject object= new JSONObject(response);
                    int deletedCount= object.getInt("deletedCount");
                    callback.onSuccess(deletedCount);
                }catch (Exception e){
                    e.printStackTrace();
                    // Parse failures here report code 0, while the other failures in this class
                    // use -1.
                    callback.onFailed(0," e"+e);
                }
            }
        });
    }

    @Override
    public void deleteAlarmDeviceData(List<AlarmItem> deleteData, ImiCallback<JSONObject> callback) {
    }

    /**
     * Pages through picture files on a pool thread with the same loop as getAlarmDeviceDataAll,
     * passing pictureType and order through unchanged.
     */
    @Override
    public void getDevPictureFileAll( String did, long timeStart, long timeEnd, int pictureType,
                                      int order, ImiCallback<JSONArray> callback) {
        ThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                pageStart=0;isRunning=true;mArray= new JSONArray();
                Ilog.e(TAG,  "getDevPictureFileAll is start ");
                while(isRunning){
                    mCountDownLatch = new CountDownLatch(1);

                    queryDevPictureFileList(did, timeStart, timeEnd, pageStart, pageSize, pictureType, order, new ImiCallback<JSONArray>() {
                        @Override
                        public void onFailed(int code, String message) {
                            callback.onFailed(code,message);
                            // A failed page ends the run, and the pages already gathered are not
                            // delivered.
                            isRunning=false;mCountDownLatch.countDown();
                        }

                        @Override
                        public void onSuccess(JSONArray jsonArray) {
                            if(jsonArray!=null && jsonArray.length()>0){
                                pageStart ++;
                                arrayLength= jsonArray.length();
                            }else {
                                arrayLength=0;
                            }

                            // A short or empty page ends the run, as in getAlarmDeviceDataAll.
                            if(arrayLength < pageSize){
                                isRunning=false;
                            }

                            joinJSONArray(mArray, jsonArray);
                            mCountDownLatch.countDown();

                            if(!isRunning){
                                callback.onSuccess(mArray);
                            }
                        }
                    });

                    try {
                        mCountDownLatch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Ilog.i(TAG, "getDevPictureFileAll: "+e.toString() );
                    }
                }

                Ilog.i(TAG, "getDevPictureFileAll is over ");
            }
        });
    }

    /**
     * Fetches one page of picture files and returns the "pictureList" array of the response.
     */
    private void queryDevPictureFileList(String did, long timeStart, long timeEnd, int pageStart,
                                         int pageSize, int pictureType, int orderType,
                final ImiCallback<JSONArray> callback){
        IPCManager.getInstance().getDevice(did).queryDevPictureFileList(timeStart, timeEnd, pageStart,
                pageSize,pictureType,orderType,new ILRequestCallback() {

            @Override
            public void onFailed(ILException e) {
                Log.d(TAG, "queryDevPictureFileList onFailure: --> "+e.toString());
                callback.onFailed(-1,e.toString());
            }

            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "queryDevPictureFileList onResponse:  --> "+response);
                if(TextUtils.isEmpty(response)){
                    callback.onFailed(-1,"empty response");
                    return;
                }

                try{
                    JSONObject object= new JSONObject(response);
                    JSONArray jsonArray=  object.getJSONArray("pictureList");
                    // A missing "pictureList" key throws rather than returning null. It is caught
                    // below and reported as a failure.
                    if(jsonArray !=null)
                        callback.onSuccess(jsonArray);
                }catch (Exception e){
                    e.printStackTrace();
                    callback.onFailed(-1,e.toString());
                }
            }
        });
    }

    /**
     * Appends only the JSONObject elements of src to dest. Non-object entries are skipped, and a
     * null or empty src leaves dest unchanged.
     */
    public static void joinJSONArray(JSONArray dest, JSONArray src){
        if(src==null || src.length()==0){
            return;
        }

        JSONObject item;
        for(int i=0;i<src.length();i++){
            item = src.optJSONObject(i);
            if(item != null){
                dest.put(item);
            }
        }
    }

    /**
     * eventType must be a decimal integer string, or Integer.parseInt throws NumberFormatException
     * before any request is made. Both times are divided by 1000 and cast to int for this call,
     * and the response's "recordFileList" array is returned.
     */
    final void getVodAlarmData( final String eventType, final long timeStart, String did, long timeEnd,
                                int pageStart, int pageSize, final ImiCallback<JSONArray> callback){
        IPCManager.getInstance().getDevice(did).queryVideoLst(Integer.parseInt(eventType), (int) (timeStart/1000), (int) (timeEnd/1000), 99, pageStart, pageSize, true, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Log.d(TAG, "onFailure: "+e.toString());
                callback.onFailed(-1,e.toString());
            }

            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "onResponse: getVodAlarmData --> "+response);
                if(TextUtils.isEmpty(response)){
                    callback.onFailed(-1,"empty response");
                    return;
                }

                try{
                    JSONObject object= new JSONObject(response);
                    JSONArray jsonArray=  object.getJSONArray("recordFileList");
                    callback.onSuccess(jsonArray);
                }catch (Exception e){
                    e.printStackTrace();
                    callback.onFailed(-1,e.toString());
                }
            }
        });

    }

    /**
     * Fetches one page of events. Unlike getVodAlarmData, the times are passed unchanged.
     * eventType is parsed the same way, and the "eventList" array is returned.
     */
    final void getEventAlarmData( final String eventType, final long timeStart, String did, long timeEnd,
                                  int pageStart, int pageSize, final ImiCallback<JSONArray> callback){
        IPCManager.getInstance().getDevice(did).queryEventLst(timeStart, timeEnd, Integer.parseInt(eventType),
                pageStart, pageSize, new ILRequestCallback() {
                    @Override
                    public void onFailed(ILException e) {
                        Log.d(TAG, "onFailure: "+e.toString());
                        callback.onFailed(-1,e.toString());
                    }

                    @Override
                    public void onSuccess(String response) {
                        Log.d(TAG, "onResponse: getEventAlarmData --> "+response);
                        if(TextUtils.isEmpty(response)){
                            callback.onFailed(-1,"empty response");
                            return;
                        }

                        try{
                            JSONObject object= new JSONObject(response);
                            JSONArray jsonArray=  object.getJSONArray("eventList");
                            callback.onSuccess(jsonArray);
                        }catch (Exception e){
                            e.printStackTrace();
                            callback.onFailed(-1,e.toString());
                        }
                    }
                });
    }


}
