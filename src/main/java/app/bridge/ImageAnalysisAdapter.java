/*
 * Wraps one Analyzer in another: g hands the wrapped analyzer and each ImageProxy to
 * ImageAnalysis.i0, while a, b and e pass this adapter, not the wrapped one, to the matching
 * ImageAnalyzerDefaults methods.
 */
package app.bridge;

import android.graphics.Matrix;
import android.util.Size;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

/**
 * Forwards images to a wrapped {@code ImageAnalysis.Analyzer}.
 */
public final class ImageAnalysisAdapter implements ImageAnalysis.Analyzer {
    /**
     * Final and set once in the constructor; it is the only state this adapter holds.
     */
    public final ImageAnalysis.Analyzer analyzer;

    public ImageAnalysisAdapter(ImageAnalysis.Analyzer analyzer) {
        this.analyzer = analyzer;
    }

    @Override
    public final void g(ImageProxy imageProxy) {
        ImageAnalysis.i0(this.analyzer, imageProxy);
    }

    @Override
    public Size a() {
        return ImageAnalyzerDefaults.getTargetResolution(this);
    }

    @Override
    public int b() {
        return ImageAnalyzerDefaults.getTargetRotation(this);
    }

    @Override
    public void e(Matrix matrix) {
        // The matrix is forwarded as given; this class keeps no copy of it.
        ImageAnalyzerDefaults.setTargetTransform(this, matrix);
    }
}
