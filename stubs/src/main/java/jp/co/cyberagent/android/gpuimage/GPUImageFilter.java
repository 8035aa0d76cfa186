// Stand-in for the GPUImage renderer (jp.co.cyberagent.android.gpuimage, native) GPUImageFilter: the no-op filter.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
}
