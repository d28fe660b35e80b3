/*
 * Sends a POST body to the URL given at construction on a background AsyncTask and hands the
 * response text, or null, to a listener. Each send starts a new PostTask. doInBackground does the
 * network work, and onPostExecute delivers the result on the main thread.
 */
package app.media;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpPoster {
    String url;

    public interface ResponseListener {
        void onResult(String response);
    }

    /**
     * Read only when a task finishes, so a listener set after send but before the reply still gets
     * it; while it is null, results are dropped.
     */
    ResponseListener listener;

    public HttpPoster(String url) {
        this.url = url;
    }

    public void send(String postRequest) {
        PostTask task = new PostTask();
        task.execute(postRequest);
    }

    public void setListener(ResponseListener listener) {
        this.listener = listener;
    }

    @SuppressLint("StaticFieldLeak")
    public class PostTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            String responseText;
            HttpURLConnection con = null;

            try {
                URL url = new URL(HttpPoster.this.url);
                con = (HttpURLConnection)url.openConnection();
                con.setRequestMethod("POST");
                con.setRequestProperty("Accept-Charset", "UTF-8");
                con.setRequestProperty("Context_Type", "application/x-www-form-urlencoded;cahrset=UTF-8");

                //Send Query
                OutputStream os = con.getOutputStream();
                // Only the first string passed to execute is sent, encoded as UTF-8 bytes.
                byte[] input = strings[0].getBytes("UTF-8");
                os.write(input);
                os.flush();
                os.close();

                int responseCode = con.getResponseCode();
                // Any status other than 200 yields null, the same as an I/O failure, so the
                // listener can't tell them apart.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    //Read response
                    BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(),"UTF-8"));
                    StringBuilder responseBuilder = new StringBuilder();
                    String responseLine;
                    // readLine drops line breaks, so a body with the lines "a" and "b" arrives as
                    // "ab".
                    while ((responseLine = in.readLine()) != null) {
                        responseBuilder.append(responseLine);
                    }
                    responseText = responseBuilder.toString();
                } else {
                    responseText = null;
                }

            } catch(IOException ex) {
                ex.printStackTrace();
                responseText = null;
            } finally {
                // con stays null if the URL is malformed or opening the connection fails, hence
                // the check before disconnecting.
                if(con!=null) {
                    con.disconnect();
                }
            }

            return responseText;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(listener!=null) {
                listener.onResult(s);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

}
