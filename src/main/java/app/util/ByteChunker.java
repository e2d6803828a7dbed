/*
 * Splits a string's UTF-8 bytes into chunks of at most 1200 bytes and labels a chunk's place in
 * such a list as first, last or continuation.
 */
package app.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ByteChunker {
    private static int CHUNK_SIZE = 1200;

    public static List<byte[]> splitIntoChunks(String stringData ) throws UnsupportedEncodingException {
        byte[] bytes = stringData.getBytes("UTF-8");
        List<byte[]> output = new ArrayList<byte[]>();
        for(int i=0; i<bytes.length; i+=CHUNK_SIZE) {
            int k = CHUNK_SIZE;
            // The final chunk takes only the remaining bytes, so 3000 bytes give chunks of 1200,
            // 1200 and 600, and an empty string gives an empty list.
            if (i+CHUNK_SIZE>bytes.length) k = bytes.length - i;
            output.add(Arrays.copyOfRange(bytes, i, i+k));
        }
        return output;
    }
    public static String getChunkPosition(List<byte[]> chunks, int chunkIndex) {
        String result = "continuation";
        // A list with one chunk reports index 0 as last, not first.
        if ((chunkIndex==0) && (chunkIndex!=chunks.size()-1)) {
            result = "first";
        }else if (chunkIndex == chunks.size()-1) {
            result = "last";
        }
        return result;
    }
}
