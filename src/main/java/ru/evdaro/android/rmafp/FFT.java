/*
 * Holds the size and tables that doFFT reads, so fillArray must run before the first doFFT and
 * again for another size. Each doFFT reorders re and im by the bit-reversal table, then merges
 * butterflies of size 2, 4 and so on up to N in place; both arrays need at least N values.
 */
package ru.evdaro.android.rmafp;

/**
 * In-place radix-2 FFT of 2^bits points. fillArray prepares the bit-reversal order and the
 * twiddle factors once; doFFT then transforms (forward) or inverts (scaled by 1/N).
 */
public class FFT {
    private int m_n;
    private int[] m_reverse;
    private double[] m_cos;
    private double[] m_sin;

    public void fillArray(int bits) {
        m_n = 1 << bits;
        m_reverse = new int[m_n];
        for (int i = 0; i < m_n; i++)
            m_reverse[i] = Integer.reverse(i) >>> (32 - bits);
        // Angles below pi suffice, since every butterfly uses k < size / 2.
        m_cos = new double[m_n / 2];
        m_sin = new double[m_n / 2];
        for (int i = 0; i < m_n / 2; i++) {
            m_cos[i] = Math.cos(2 * Math.PI * i / m_n);
            m_sin[i] = Math.sin(2 * Math.PI * i / m_n);
        }
    }

    public void doFFT(double[] re, double[] im, boolean forward) {
        for (int i = 0; i < m_n; i++) {
            int j = m_reverse[i];
            // Swapping only when j > i exchanges each pair once; a second swap would undo it.
            if (j > i) {
                double t = re[i]; re[i] = re[j]; re[j] = t;
                t = im[i]; im[i] = im[j]; im[j] = t;
            }
        }
        // The forward transform uses the negative sine, the inverse the positive.
        double sign = forward ? -1 : 1;
        for (int size = 2; size <= m_n; size <<= 1) {
            int half = size / 2;
            // step picks the angle 2 pi k / size from the N-point table; for N = 8 and size 4, k =
            // 1 reads index 2.
            int step = m_n / size;
            for (int start = 0; start < m_n; start += size) {
                for (int k = 0; k < half; k++) {
                    double wr = m_cos[k * step];
                    double wi = sign * m_sin[k * step];
                    int a = start + k;
                    int b = a + half;
                    double tr = re[b] * wr - im[b] * wi;
                    double ti = re[b] * wi + im[b] * wr;
                    re[b] = re[a] - tr;
                    im[b] = im[a] - ti;
                    re[a] += tr;
                    im[a] += ti;
                }
            }
        }
        // The division by N lets an inverse after a forward return the input.
        if (!forward) {
            for (int i = 0; i < m_n; i++) {
                re[i] /= m_n;
                im[i] /= m_n;
            }
        }
    }
}
