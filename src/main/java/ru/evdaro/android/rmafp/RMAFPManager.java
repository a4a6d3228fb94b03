/*
 * Worker thread that records about five seconds of microphone audio, fingerprints it with RMAFP
 * and posts the hashes to a fingerprint service. It reports the outcome to
 * RMAFPRecordListener.onRecordEnd. run drives the sequence: startRecognize fills a sample list,
 * wavfile2hashes hashes it, and sendQueryAudfprint posts with a synchronous client, so this thread
 * waits for the reply. cancelRecognize, called from another thread, clears m_recordIsGoingOn and
 * releases the recorder to end the read loop early.
 */
package ru.evdaro.android.rmafp;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class RMAFPManager extends Thread{
    /**
     * The listener is used without null checks in run and the response handler, so it must be set
     * before the thread starts.
     */
    public RMAFPManager(Context con, RMAFPRecordListener listener){
        m_context = con;
        setListener(listener);
        m_rmafp = new RMAFP();
    }

    public void setListener(RMAFPRecordListener listener){
        m_listener = listener;
    }

    public void run() {
        // Taken before recording, so the reported delta includes recording, hashing and the
        // network round trip.
        long time_start_record = System.currentTimeMillis();
        List<Double> data_from_mic = startRecognize();
        if (data_from_mic.size() < RMAFP.chunkSize) {
            // too little sound for one window (no microphone, or it gave none): nothing to
            // hash, so this recognition reports a failure
            m_listener.onRecordEnd(null, 0);
            return;
        }
        ArrayList<RMAFP.Hash> hashes = m_rmafp.wavfile2hashes(data_from_mic);
        sendQueryAudfprint(hashes, time_start_record);
    }

    public List<Double> startRecognize() {
        m_recordStarted = true;
        m_recordIsGoingOn = true;

        List<Double> data_from_mic = new ArrayList<>();

        // Minimum buffer for 11025 Hz mono 16-bit input; reads below use a separate 1280-byte
        // array.
        int bufferSize = AudioRecord.getMinBufferSize(RMAFP.DEFAULT_FS, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

        m_audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, RMAFP.DEFAULT_FS,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

        // On failure the recorder is released and nulled. startRecording then throws, the
        // exception is caught, and an empty list is returned, which run reports as a failure.
        if (m_audioRecord.getState() != AudioRecord.STATE_INITIALIZED)
            releaseAutoRecord();

        try {
            // 1280 bytes is 640 samples per read.
            int BUFFERLENGTH = 1280;
            byte[] buffer = new byte[BUFFERLENGTH];

            m_audioRecord.startRecording();
            int byteCount = 0;
            // 110250 bytes is 55125 samples, five seconds at 11025 Hz. The check follows each
            // read, so 87 reads, 111360 bytes, are kept in total.
            int maxByte = 110250;
            boolean bStop = false;
            while (!bStop && m_recordIsGoingOn) {
                int len = m_audioRecord.read(buffer,0,buffer.length);
                if ( len > 0) {
                    // combine little-endian byte pairs into 16-bit samples
                    for (int index = 0; (index < (len-2+1)); index+=2) {
                        double sample = 0;
                        for (int b = 0; b < 2; b++) {
                            int v = buffer[index + b];
                            // The low byte is masked to unsigned and the high byte keeps its sign:
                            // bytes 0x34, 0xFF give 52 + (-1 << 8) = -204. The loop bound skips an
                            // unpaired last byte.
                            if (b < 1) v &= 0xFF;
                            sample += (v << (b*8) );
                        }
                        data_from_mic.add(sample);
                    }
                    byteCount += len;
                    if (byteCount >= maxByte){
                        break;
                    }
                } else {
                    // nothing read, or an error code: the microphone gives no sound, so this
                    // recognition ends with what it has
                    bStop = true;
                }
            }

        } catch (Exception e) {
            // Any exception ends recording; samples collected so far are still returned.
            e.printStackTrace();
        }finally{
            // Releases the recorder on every path, including after cancelRecognize already did,
            // since releaseAutoRecord nulls the field.
            releaseAutoRecord();
        }

        m_recordIsGoingOn = false;
        m_recordStarted = false;

        return data_from_mic;
    }

    /**
     * Meant for another thread: the loop stops at its next check of the flag, or when a read on
     * the released recorder returns no data.
     */
    public void cancelRecognize(){
        m_recordIsGoingOn = false;
        releaseAutoRecord();
    }

    protected void releaseAutoRecord(){
        if(m_audioRecord != null) {
            m_audioRecord.release();
            m_audioRecord = null;
        }
    }

    private void sendQueryAudfprint(ArrayList<RMAFP.Hash> hash_list, long time_start_record){

        // The endpoint comes from the boom.fingerprint.url system property, with a built-in
        // default.
        String url = System.getProperty("boom.fingerprint.url", "http://fingerprint.example/1.0/SS");

        // SyncHttpClient runs the request on the calling thread, so post returns only after the
        // handler below has run.
        AsyncHttpClient client = new SyncHttpClient();
        RequestParams params = new RequestParams();

        String times = "";
        String hashes = "";

        // times and hashes are comma-separated in the same order, so their ith entries form one
        // pair; two hashes give, for example, "12,40" and "410245,8192". An empty list sends two
        // empty strings.
        for (int i = 0; i < hash_list.size(); i++){
            if (i != 0){
                times += "," + hash_list.get(i).time;
                hashes += "," + hash_list.get(i).freq_hash;
            }
            else {
                times += hash_list.get(i).time;
                hashes += hash_list.get(i).freq_hash;
            }
        }

        params.put("times", times);
        params.put("hashes", hashes);

        RMResponser responser = new RMResponser(time_start_record);
        client.post(m_context, url, params, responser);
    }

    /**
     * Maps the reply to listener calls: a JSON object on success is passed on with the elapsed
     * time, and each overridden failure form reports null and 0.
     */
    private class RMResponser extends JsonHttpResponseHandler {

        public RMResponser(long time_start_record){
            m_time_start_record = time_start_record;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            // called when response HTTP status is "200 OK"
            long total_delta = System.currentTimeMillis() - m_time_start_record;
            m_listener.onRecordEnd(response, total_delta);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            m_listener.onRecordEnd(null, 0);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            m_listener.onRecordEnd(null, 0);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            m_listener.onRecordEnd(null, 0);
        }
        private long m_time_start_record;
    }

    boolean m_recordStarted = false;
    /**
     * Set by startRecognize for the length of recording and cleared by cancelRecognize to end the
     * read loop.
     */
    boolean m_recordIsGoingOn = false;

    private AudioRecord m_audioRecord;
    private Context m_context;
    private RMAFP m_rmafp;

    protected RMAFPRecordListener m_listener;
}
