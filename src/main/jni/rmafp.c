/*
 * Native part of ru.evdaro.android.rmafp.RMAFP: picks the prominent peaks of a power
 * spectrogram laid out frequency-major (value of frame t in bin f at sgram[n * f + t]).
 * A peak is a point that is the largest in its neighbourhood of +-PEAK_DF bins and +-PEAK_DT
 * frames and stands clearly above its frame's mean level; each frame keeps its MAX_PER_FRAME
 * strongest peaks. Rows {frame, bin} come back ordered by frame, then bin.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

#define PEAK_DF 6
#define PEAK_DT 3
#define MAX_PER_FRAME 5
#define ABOVE_MEAN 3.0 /* natural log units, about 13 dB */

typedef struct { int frame; int bin; double level; } peak_t;

static int by_level_desc(const void *a, const void *b) {
	double d = ((const peak_t *)b)->level - ((const peak_t *)a)->level;
	return (d > 0) - (d < 0);
}

static int by_bin(const void *a, const void *b) {
	return ((const peak_t *)a)->bin - ((const peak_t *)b)->bin;
}

JNIEXPORT jobjectArray JNICALL
Java_ru_evdaro_android_rmafp_RMAFP_findpeaks(JNIEnv *env, jobject self, jdoubleArray jsgram, jint freqnum, jint n) {
	jclass row_class = (*env)->FindClass(env, "[I");
	if (n <= 0 || freqnum <= 2 || (*env)->GetArrayLength(env, jsgram) < (jsize)freqnum * n)
		return (*env)->NewObjectArray(env, 0, row_class, NULL);

	jdouble *sgram = (*env)->GetDoubleArrayElements(env, jsgram, NULL);
	double *lg = malloc(sizeof(double) * freqnum * n);
	for (int i = 0; i < freqnum * n; i++)
		lg[i] = log(sgram[i] + 1e-12);
	(*env)->ReleaseDoubleArrayElements(env, jsgram, sgram, JNI_ABORT);

	peak_t *peaks = malloc(sizeof(peak_t) * MAX_PER_FRAME * n);
	peak_t *cand = malloc(sizeof(peak_t) * freqnum);
	int count = 0;
	for (int t = 0; t < n; t++) {
		double mean = 0;
		for (int f = 0; f < freqnum; f++)
			mean += lg[n * f + t];
		mean /= freqnum;

		int ncand = 0;
		for (int f = 1; f < freqnum - 1; f++) {
			double v = lg[n * f + t];
			if (v < mean + ABOVE_MEAN)
				continue;
			int is_max = 1;
			for (int df = -PEAK_DF; df <= PEAK_DF && is_max; df++) {
				int f2 = f + df;
				if (f2 < 0 || f2 >= freqnum)
					continue;
				for (int dt = -PEAK_DT; dt <= PEAK_DT; dt++) {
					int t2 = t + dt;
					if ((df == 0 && dt == 0) || t2 < 0 || t2 >= n)
						continue;
					double w = lg[n * f2 + t2];
					/* ties go to the earlier frame and the lower bin */
					if (w > v || (w == v && (dt < 0 || (dt == 0 && df < 0)))) {
						is_max = 0;
						break;
					}
				}
			}
			if (is_max) {
				cand[ncand].frame = t;
				cand[ncand].bin = f;
				cand[ncand].level = v;
				ncand++;
			}
		}
		qsort(cand, ncand, sizeof(peak_t), by_level_desc);
		if (ncand > MAX_PER_FRAME)
			ncand = MAX_PER_FRAME;
		qsort(cand, ncand, sizeof(peak_t), by_bin);
		for (int i = 0; i < ncand; i++)
			peaks[count++] = cand[i];
	}
	free(cand);
	free(lg);

	jobjectArray result = (*env)->NewObjectArray(env, count, row_class, NULL);
	for (int i = 0; i < count; i++) {
		jint row[2] = { peaks[i].frame, peaks[i].bin };
		jintArray jrow = (*env)->NewIntArray(env, 2);
		(*env)->SetIntArrayRegion(env, jrow, 0, 2, row);
		(*env)->SetObjectArrayElement(env, result, i, jrow);
		(*env)->DeleteLocalRef(env, jrow);
	}
	free(peaks);
	return result;
}
