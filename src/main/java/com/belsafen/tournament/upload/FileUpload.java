/*
 * Uploads a photo over HttpURLConnection in one of two shapes. doFileUpload scales the bitmap to
 * at most 650 px wide, encodes it as JPEG at quality 80 and sends it with PUT as a
 * multipart/form-data part. doFileUpload2 encodes the unscaled bitmap as JPEG at quality 50,
 * Base64-encodes it and sends it with POST inside a JSON-style body together with board and round
 * fields. Each method sets isSuccess from whether the body was written and the response read,
 * keeps the last response line in mResponseMsg, closes the connection and then calls the optional
 * listener. Both block on network I/O, and both overwrite the same outcome fields, so two uploads
 * running at once on one instance overwrite each other's result.
 */
package com.belsafen.tournament.upload;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 文件上传
 */
public class FileUpload{
    private static final String URL13 ="https://upload1.example/default/img_to_array_13";
    /**
     * Default endpoint for doFileUpload, used when the system property tournament.upload.url is
     * not set.
     */
    private static final String URL19 = "https://upload2.example/default/img_to_array2";
    private OnFileUploadListener mOnFileUploadListener;
    /**
     * Holds the last line of the server response, or the exception message when reading the
     * response failed. It is reset to empty before each response read.
     */
    private String mResponseMsg = "";
    /**
     * Outcome of the most recent upload. It is true only when the body was written and the
     * response was read without an IOException.
     */
    private boolean isSuccess = false;

    /**
     * 回调接口，成功时调用onFileUploadSuccess<br>
     * 失败时调用onFileUploadFail
     *
     */
    public interface OnFileUploadListener{
        /**
         * Exactly one of the two callbacks runs per upload, on the uploading thread, after the
         * connection is disconnected.
         */
        void onFileUploadSuccess(String responseMsg);
        void onFileUploadFail(String responseMsg);
    }

    /**
     * The listener is optional. Without one, the outcome is available only through isSuccess and
     * mResponseMsg.
     */
    public void setOnFileUploadListener(OnFileUploadListener onFileUploadListener){
        this.mOnFileUploadListener = onFileUploadListener;
    }


    public boolean isSuccess() { return this.isSuccess; }

    /**
     * 开始上传图片
     * @param picture 图片
     * @param fileName 文件名
     */
    public void doFileUpload(Bitmap picture,String fileName) {
        //缩放图片，宽度不超过650
        int width=picture.getWidth();
        int height=picture.getHeight();
        int maxWidth=650;
        // For a photo 1300 px wide, scale = 650 / 1300 = 0.5, so the result is 650 px wide with
        // its height halved. A photo 500 px wide gives 1.3, which is clamped to 1, so small images
        // are never enlarged.
        float scale = (float) maxWidth / width;
        if(scale>1){
            scale =1;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // Using the same factor on both axes keeps the aspect ratio, and filter=true smooths the
        // downscaled pixels.
        Bitmap scaled = Bitmap.createBitmap(picture, 0, 0, width, height, matrix, true);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The whole JPEG is held in memory as buffer before the connection opens.
        scaled.compress(Bitmap.CompressFormat.JPEG,80,bos);
        byte[] buffer=bos.toByteArray();
        HttpURLConnection httpUrlConn=null;
        ByteArrayInputStream bis = new ByteArrayInputStream(buffer);
        DataOutputStream out = null;
        DataInputStream in = null;
        String lineEnd = "\r\n";
        String TWO_HYPHENS = "--";
        String BOUNDARY="*****";
        try {
            //create connection
            URL url= new URL(System.getProperty("tournament.upload.url", URL19));
            httpUrlConn= (HttpURLConnection)url.openConnection();
            httpUrlConn.setDoInput(true);
            httpUrlConn.setDoOutput(true);
            httpUrlConn.setUseCaches(false);
            //request config
            httpUrlConn.setRequestMethod("PUT");
            httpUrlConn.setRequestProperty("Connection", "Keep-Alive");
            // The boundary declared here must match the delimiter lines written to the body:
            // "--*****" before the part and "--*****--" after it.
            httpUrlConn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
            out = new DataOutputStream(httpUrlConn.getOutputStream());
            // Part header: the boundary line, then Content-Disposition carrying fileName, then a
            // blank line that separates the headers from the image bytes.
            out.writeBytes(TWO_HYPHENS + BOUNDARY + lineEnd);
            out.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\"" + fileName + "\"" + lineEnd);
            out.writeBytes(lineEnd);
            //read and write
            int bytes = 0;
            int bufferSize = 1 * 1024 * 1024;
            // Chunks are at most 1 MiB and are sized by available() before each read. For a 2.5
            // MiB JPEG the loop sends 1 MiB, 1 MiB and then 0.5 MiB. Once the stream is drained,
            // read returns no bytes and the loop ends.
            bufferSize = Math.min(bis.available(), bufferSize);
            byte[] buffer2 = new byte[bufferSize];
            bytes = bis.read(buffer2, 0, bufferSize);
            while (bytes > 0) {
                out.write(buffer2, 0, bufferSize);
                bufferSize = Math.min(bis.available(), 1024 * 1024);
                bytes = bis.read(buffer2, 0, bufferSize);
            }
            out.writeBytes(lineEnd);
            // The closing delimiter carries a trailing "--", which ends the multipart body.
            out.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + lineEnd);
            bis.close();
            out.flush();
            out.close();
            // isSuccess becomes true once the body is fully written, but the response read below
            // can still set it back to false.
            this.isSuccess = true;
        } catch (MalformedURLException e) {
            this.isSuccess = false;
        } catch (IOException e) {
            this.isSuccess = false;
        }
        //reading response
        mResponseMsg = "";
        // Reading the input stream sends the request and obtains the status. An HTTP error status
        // makes getInputStream throw IOException, which marks the upload failed and stores that
        // exception's message.
        try {
            in = new DataInputStream(httpUrlConn.getInputStream());
            String str = "";
            while ((str = in.readLine()) != null) {
                // Each line overwrites the previous one, so only the last response line is kept.
                // An empty response leaves mResponseMsg empty.
                mResponseMsg = str;
            }
            in.close();
        } catch (IOException e) {
            this.isSuccess = false;
            mResponseMsg = e.getMessage();
        }
        // Releases the socket and streams, also when the write or the read failed.
        httpUrlConn.disconnect();
        if (mOnFileUploadListener != null) {
            if (this.isSuccess) {
                mOnFileUploadListener.onFileUploadSuccess(mResponseMsg);
            } else {
                mOnFileUploadListener.onFileUploadFail(mResponseMsg);
            }
        }
    }

    /**
     * 开始上传图片
     * @param picture 图片
     * @param second 未使用
     * @param boardNum 桌次号
     * @param raceSubGroupId 赛事小组Id
     * @param roundNumber 轮次
     * @param boardNumber 板子号
     */
    public void doFileUpload2(Bitmap picture,String second,String boardNum,String raceSubGroupId,String roundNumber,String boardNumber) {
        // Unlike doFileUpload, the bitmap is not scaled. Base64.DEFAULT inserts a line break every
        // 76 characters of the encoded image.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        String image;
        picture.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        byte[] bitmapBytes = baos.toByteArray();
        image=Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
        HttpURLConnection httpUrlConn=null;
        Log.i("tag","----------boardWidth------------"+boardNum);
        try {
            //create connection
            URL url= new URL(System.getProperty("tournament.upload2.url", "https://upload3.example/default/img_to_array_all"));

            Log.i("tag",boardNum);
            // The system property tournament.upload2.url overrides the default endpoint.
            httpUrlConn= (HttpURLConnection)url.openConnection();
            httpUrlConn.setDoInput(true);
            httpUrlConn.setDoOutput(true);
            httpUrlConn.setUseCaches(false);

            //request config

            httpUrlConn.setRequestMethod("POST");
            httpUrlConn.setRequestProperty("Connection", "Keep-Alive");
            // This request uses POST with a JSON content type, where doFileUpload uses PUT with a
            // multipart body.
            httpUrlConn.setRequestProperty("Content-Type", "application/json;");

            DataOutputStream out = new DataOutputStream(httpUrlConn.getOutputStream());

                // The body is assembled by concatenation. boardNum goes in unquoted, the other
                // fields go in single quotes, and the whole object is wrapped in triple double
                // quotes. Values are inserted exactly as given. writeBytes keeps only the low byte
                // of each char, so the field values must be ASCII.
                out.writeBytes("\"\"\"{"+"\"picture\":\'"+image+"\',"+"\"boardNum\":"+boardNum+",\"raceSubGroupId\":\'"+raceSubGroupId+"\',\"roundNumber\":\'"+roundNumber+"\',\"boardNumber\":\'"+boardNumber+"\'}\"\"\"");

            out.flush();
            out.close();
            this.isSuccess = true;
        } catch (MalformedURLException e) {
            this.isSuccess = false;
        } catch (IOException e) {
            this.isSuccess = false;
        }
        //reading response
        DataInputStream in = null;
        mResponseMsg = "";
        try {
            in = new DataInputStream(httpUrlConn.getInputStream());
            String str = "";
            // As in doFileUpload, only the last response line survives this loop.
            while ((str = in.readLine()) != null) {
                mResponseMsg = str;
            }
            in.close();
        } catch (IOException e) {
            this.isSuccess = false;
            mResponseMsg = e.getMessage();
        }
        // Releases the socket and streams, also when the write or the read failed.
        httpUrlConn.disconnect();
        if (mOnFileUploadListener != null) {
            // The response is logged only when a listener is set.
            Log.i("tag",mResponseMsg);
            if (this.isSuccess) {
                mOnFileUploadListener.onFileUploadSuccess(mResponseMsg);
            } else {
                mOnFileUploadListener.onFileUploadFail(mResponseMsg);
            }
        }
    }

}
