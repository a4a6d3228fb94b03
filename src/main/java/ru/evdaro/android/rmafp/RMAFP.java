/*
 * Turns mono audio sampled at 11025 Hz into landmark fingerprint hashes. Samples are cut into
 * Hann-windowed 512-point frames with a 256-sample hop and turned into a power spectral density.
 * The native findpeaks picks spectral peaks from that density. Peaks are then paired into
 * landmarks inside a time and frequency window, and each pair is packed into one int.
 * wavfile2hashes runs this path at four sub-hop offsets and removes duplicates. chunkSpecgram is a
 * separate streaming spectrogram that keeps every processed sample in the static song_data between
 * calls.
 */
package ru.evdaro.android.rmafp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class RMAFP {

    static {
        // The native findpeaks needs this library; loading it in a static block makes it available
        // before any instance can call that method.
        System.loadLibrary("rmafp");
    }

    /**
     * Takes the frequency-major spectrogram built by spectrogram and returns rows of {time frame,
     * frequency bin}, as getPklist reads them.
     */
    public native int[][] findpeaks(double[] sgram, int freqnum, int n);

    static ArrayList<Double> song_data = new ArrayList<>();

    // Sample rate of the processed audio
    public static final int DEFAULT_FS = 11025;
    // FFT window size
    public static final int chunkSize = 512;
    // Spectrogram hop size
    public static final int n_hop = 256;
    // Maximum frequency difference for a landmark pair
    public static final int TARGET_DF = 31;
    // Maximum time difference (in frames) for a landmark pair
    public static final int TARGET_DT = 63;
    // Minimum time difference (in frames) for a landmark pair
    public static final int MIN_DT = 2;

    /**
     * Caps how many later peaks one anchor peak is paired with in peaks2landmarks; the first three
     * found, scanning columns in time order, are kept.
     */
    public static final int MAX_PAIRS_PER_PEAK = 3;

    // Number of shifted scans
    public static final int SHIFTS = 4;

    // Field shifts and masks for packed hashes
    public static final int DF_SHIFT = 6;
    /**
     * Six bits hold the frequency difference, so a difference d is stored as d modulo 64;
     * TARGET_DF limits |d| to 30.
     */
    public static final int DF_MASK = ((1 << 6) - 1);

    /**
     * Six bits hold the time difference; pairs are at most 62 frames apart, so it fits unchanged.
     */
    public static final int DT_MASK = ((1 << 6) - 1);

    public static final int B1_MASK = ((1 << 8) - 1);
    /**
     * The anchor frequency's low eight bits sit above the 12 bits used by the two differences;
     * bins above 255 lose their high bits.
     */
    public static final int B1_SHIFT = (6 + 6);

    public int[][] do_find_peaks(double[] data, int numFreq, int n)
    {
        return findpeaks(data, numFreq, n);
    }

    private static class Peak{
        int time_frame;
        int freq_bin;
        Peak(int time_frame, int freq_bin){
            this.time_frame = time_frame;
            this.freq_bin = freq_bin;
        }
    }

    private static class Landmark{
        int time;
        int peak;
        int peak2;
        int time_diff;
        Landmark(int time, int peak, int peak2, int time_diff){
            this.time = time;
            this.peak = peak;
            this.peak2 = peak2;
            this.time_diff = time_diff;
        }
    }

    /**
     * equals and hashCode both use only time and freq_hash, which lets wavfile2hashes drop
     * repeated pairs with a HashSet.
     */
    public static class Hash{
        public int time;
        public int freq_hash;
        Hash(int time, int freq_hash){
            this.time = time;
            this.freq_hash = freq_hash;
        }

        @Override
        public int hashCode() {
            String hs = Integer.toString(time) + " " + Integer.toString(freq_hash);
            return hs.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if (this != o) {
                Hash myObject = (Hash) o;
                return freq_hash == myObject.freq_hash && time == myObject.time;
            } else return true;
        }
    }

    public ArrayList<Peak> find_peaks(ArrayList<Double> data){
        // Frames start every 256 samples and each needs 512, so 2560 samples give 2560/256 - 1 = 9
        // frames.
        int n = data.size() / n_hop - 1;
        // One-sided bin count for a 512-point FFT, 512/2 + 1.
        int freqnum = 257;
        double[] sgram = spectrogram(data);

        ArrayList<Peak> pkfinallist = getPklist(sgram, freqnum, n);

        return pkfinallist;

    }
    //////////////////////////////////////////
    // Code for spectrogram peak-finding
    //////////////////////////////////////////
    public ArrayList<Peak> getPklist(double[] sgram, int freqnum, int n){
        // A null result from the native side is treated as no peaks, giving an empty list.
        int[][] native_peaks = do_find_peaks(sgram, freqnum, n);
        ArrayList<Peak> peaks = new ArrayList<>();
        if (native_peaks != null){
            for (int i = 0; i < native_peaks.length; i++){
                peaks.add(new Peak(native_peaks[i][0], native_peaks[i][1]));
            }
        }
        return peaks;
    }
    //////////////////////////////////////////
    // Subroutines to form hashes from part-landmarks
    //////////////////////////////////////////

    public static ArrayList<Landmark> peaks2landmarks(Peak[] peaks)
    {
        ArrayList<Landmark> landmarks = new ArrayList<>();

        if (peaks.length > 0) {
            // The column count comes from the last peak, so peaks must be in ascending time_frame
            // order, or a later peak indexes past peaks_at.
            int scols = peaks[peaks.length - 1].time_frame + 1;
            ArrayList<ArrayList<Integer>> peaks_at = new ArrayList<>();
            for (int iter = 0; iter < scols; iter++){
                ArrayList<Integer> col = new ArrayList<>();
                peaks_at.add(col);
            }
            // transpose peaks list into freqs at each time
            for (int iter = 0; iter < peaks.length; iter++) {
                Peak cur_peak = peaks[iter];
                peaks_at.get(cur_peak.time_frame).add(peaks[iter].freq_bin);
            }
            // form all pairs within target t/f window
            for (int col = 0; col < scols; col++) {
                for (int j = 0; j < peaks_at.get(col).size(); j++) {
                    int peak = peaks_at.get(col).get(j);
                    int pairthispeak = 0;
                    // Partners lie 2 to 62 frames after the anchor and closer than 31 bins. For
                    // example, an anchor at frame 10, bin 100 pairs with a peak at frame 15, bin
                    // 110 as Landmark(10, 100, 110, 5), but not with one at bin 140.
                    for (int col2 = col + RMAFP.MIN_DT; col2 < Math.min(scols, col + RMAFP.TARGET_DT); col2++) {
                        // After three pairs are found, the remaining columns are still walked but
                        // add nothing.
                        if (pairthispeak < RMAFP.MAX_PAIRS_PER_PEAK) {
                            for (int i = 0; i < peaks_at.get(col2).size(); i++) {
                                int peak2 = peaks_at.get(col2).get(i);
                                if (Math.abs(peak2 - peak) < RMAFP.TARGET_DF && (pairthispeak < RMAFP.MAX_PAIRS_PER_PEAK)) {
                                    landmarks.add(new Landmark(col, peak, peak2, col2 - col));
                                    pairthispeak += 1;
                                }
                            }
                        }
                    }
                }
            }
        }
        return landmarks;
    }

    public static ArrayList<Hash> landmarks2hashes(ArrayList<Landmark> landmarks){

        ArrayList<Hash> hashes = new ArrayList<>();

        for (int iter = 0; iter < landmarks.size(); iter++) {
            // Example: peak 100, peak2 110 and time_diff 5 give (100<<12)|(10<<6)|5 = 409600 + 640
            // + 5 = 410245. A falling pair with peak2 - peak = -3 stores 61 in the middle field.
            Landmark current_landmark = landmarks.get(iter);
            // pack peak frequency, frequency difference and time difference into one value
            hashes.add(new Hash(current_landmark.time,
                    ((current_landmark.peak & B1_MASK) << B1_SHIFT) |
                            (((current_landmark.peak2 - current_landmark.peak) & DF_MASK) << DF_SHIFT) |
                            (current_landmark.time_diff & DT_MASK)
            ));
        }
        return hashes;
    }

    public ArrayList<Hash> wavfile2hashes(List<Double> song){
            ArrayList<Hash> hashes = new ArrayList<>();
            Peak[][] peaks = wavedata2peaks(song);

            for (int iter = 0; iter < peaks.length; iter++)
                hashes.addAll(landmarks2hashes(peaks2landmarks(peaks[iter])));

            // Hashes equal in both time and value across the four passes collapse to one; the
            // returned list then follows the set's iteration order, not landmark order.
            HashSet<Hash> hs = new HashSet<>();
            hs.addAll(hashes);
            hashes.clear();
            hashes.addAll(hs);

        return hashes;
    }

    public Peak[][] wavedata2peaks(List<Double> micData)
    {
        Peak[][] peaks = new Peak[SHIFTS][];
        for (int shift = 0; shift < SHIFTS; shift++){

            int nffthop = RMAFP.n_hop;
            int shifts = shift;
            // Gives offsets of 0, 64, 128 and 192 samples for shifts 0 to 3, so the four passes
            // see frame boundaries a quarter hop apart.
            int shiftsamps = (int)(shifts / (double)SHIFTS * nffthop);

            ArrayList<Double> data = new ArrayList<>();
            // Copies the samples from the offset onward into a new list; micData itself is not
            // changed.
            for (int iter = shiftsamps; iter < micData.size(); iter++)
                data.add(micData.get(iter));

            ArrayList<Peak> cur_peaks = find_peaks(data);
            peaks[shift] = new Peak[cur_peaks.size()];

            for (int iter = 0; iter < cur_peaks.size(); iter++)
                peaks[shift][iter] = cur_peaks.get(iter);
        }

        return peaks;
    }

    public static double[] spectrogram(ArrayList<Double> data){

        final double Fs = DEFAULT_FS;
        final int FFTSize = RMAFP.chunkSize;
        final long start_time = System.currentTimeMillis();

        // psd is frequency-major: bin k of frame t sits at index k * frames + t, the layout passed
        // to the native findpeaks along with freqnum and n.
        double[] psd = new double[((data.size() / RMAFP.n_hop - 1) * (RMAFP.chunkSize / 2 + 1))];

        // log2 of the FFT size, 9 for 512, is what fillArray receives.
        int NumBins = (int) (Math.log(FFTSize) / Math.log(2));
        FFT fft = new FFT();
        fft.fillArray(NumBins);

        for (int iter = 0; iter < data.size() / RMAFP.n_hop - 1; iter++) {
            double[] REchunk = new double[FFTSize];
            double[] IMchunk = new double[FFTSize];
            //copy to a float array and apply hanning windows
            for (int oter = 0; oter < FFTSize; oter++) {
                // Frame iter starts at sample iter * 256, because FFTSize/2 equals the hop. The
                // last frame ends at sample (n + 1) * 256 - 1, which lies inside the data by how
                // the frame count is computed.
                REchunk[oter] = (data.get(iter * FFTSize / 2 + oter)) * HanningWindow(FFTSize, oter);
                IMchunk[oter] = 0.0;
            }

            //do FFT
            fft.doFFT(REchunk, IMchunk, true);

            // The sum of squared window values is the same for every frame; dividing by it and by
            // Fs scales power to a density. Non-edge bins are doubled to fold in the negative
            // frequencies.
            double s2 = getS2(chunkSize);

            //Spectral power density is obtained by squaring the output of the FFT
            for (int oter = 0; oter < chunkSize / 2 + 1; oter++)
                // Take the average of the positive and negative sides for s, except at the end points:
                if (oter == 0 || oter == chunkSize / 2)
                    psd[(data.size() / RMAFP.n_hop - 1) * oter + iter] = (Math.pow(REchunk[oter], 2) + Math.pow(IMchunk[oter], 2)) / (Fs * s2);
                else
                    psd[(data.size() / RMAFP.n_hop - 1) * oter + iter] = 2 * (Math.pow(REchunk[oter], 2) + Math.pow(IMchunk[oter], 2)) / (Fs * s2);
        }

        return psd;
    }

    public static double getS2(int chunkSize){
        double res = 0.0;
        // For the Hann window this is about 3N/8, roughly 191 for N = 512.
        for (int iter = 0; iter < chunkSize; iter++)
            res += Math.pow(HanningWindow(chunkSize, iter), 2);
        return res;
    }

    public static double[] chunkSpecgram(ArrayList<Double> chunk){
        FFT fft = new FFT();
        int NumBins = (int) (Math.log(chunkSize) / Math.log(2));
        fft.fillArray(NumBins);
        double[] res;
        // Frames in the new chunk alone, counted before any samples are prepended.
        int N = (chunk.size() / n_hop) - 1;

        int start = 0;

        double s2 = getS2(chunkSize);

        // Empty song_data means no earlier samples, so frames start at the chunk's first sample.
        if (song_data.size() == 0)
        {
            start = 0;
            res = new double[N * (chunkSize / 2 + 1)];
        }
        else
        {
            // prepend the last chunkSize samples of the previously processed data
            for (int iter = 0; iter < chunkSize; iter++)
                chunk.add(iter, song_data.get(song_data.size() - chunkSize + iter));
            // Prepending 512 samples into the caller's list adds two frames. Frame 0 lies wholly
            // in old samples and is skipped, leaving N - 1 output columns. Example: a 2560-sample
            // chunk gives N = 9; after the prepend, 3072 samples give 11 frames, and frames 1 to
            // 10 fill 10 columns. This branch needs at least 512 samples already stored.
            start = 1;
            N += 2;
            res = new double[(N - 1) * (chunkSize / 2 + 1)];
        }

        for (int iter = start; iter < N; iter++) {
            double[] REchunk = new double[chunkSize];
            double[] IMchunk = new double[chunkSize];
            // copy to a float array and apply hanning windows
            for (int oter = 0; oter < chunkSize; oter++) {
                // Frame iter covers samples iter * 256 to iter * 256 + 511 of the possibly
                // prepended list.
                REchunk[oter] = chunk.get(iter * chunkSize / 2 + oter).doubleValue();
                REchunk[oter] = REchunk[oter] * HanningWindow(chunkSize, oter);
                IMchunk[oter] = 0.0;
            }
            // do FFT
            fft.doFFT(REchunk, IMchunk, true);
            // Spectral power density is obtained by squaring the output of the FFT
            for (int oter = 0; oter < chunkSize / 2 + 1; oter++)
                // Take the average of the positive and negative sides for s, except at the end points:
                if (oter == 0 || oter == chunkSize / 2)
                    res[(song_data.size() == 0 ? N : N - 1) * oter + iter - start] = (Math.pow(REchunk[oter], 2) + Math.pow(IMchunk[oter], 2)) / (DEFAULT_FS * s2);
                else
                    res[(song_data.size() == 0 ? N : N - 1) * oter + iter - start] = 2 * (Math.pow(REchunk[oter], 2) + Math.pow(IMchunk[oter], 2)) / (DEFAULT_FS * s2);
        }

        // Stores the chunk, prepended samples included, so the next call can take its last 512
        // samples; song_data grows with every call and is shared by all instances.
        song_data.addAll(chunk);

        return res;
    }

    private static double HanningWindow(int N, int n) {
        // Symmetric Hann window: 0 at n = 0 and n = N - 1, rising to nearly 1 in the middle.
        return 0.5 * (1.0 - Math.cos(2 * Math.PI * n / (N - 1)));
    }

}
