/*
 * Reads the raw resource ad_server_query line by line into a list of strings. It returns an empty
 * list for a null context, and only the lines read so far if an IOException occurs.
 */
package net.telrario.officereader.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import net.telrario.officereader.R;

import unnamed.ErrorLogger;

public final class AdStringUtils {

    public static final AdStringUtils INSTANCE = new AdStringUtils();

    public final ArrayList<String> load(Context context) {
        // Room for 8192 entries is reserved up front.
        ArrayList<String> list = new ArrayList<>(8 * 1024);

        if (context == null) {
            return list;
        }

        String line = null;
        // readLine drops line terminators. Only IOException is caught, so
        // Resources.NotFoundException from openRawResource propagates to the caller.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.ad_server_query)));) {

            line = in.readLine();

            while (line != null) {
                list.add(line);
                line = in.readLine();
            }

            in.close();

        } catch (IOException e) {
            ErrorLogger.log(e);
        }

        return list;
    }
}
