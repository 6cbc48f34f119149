/*
 * Configuration for a stream-sharing use case that keeps its settings in one OptionsBundle and
 * exposes them through the UseCaseConfig, ImageOutputConfig and ThreadConfig interfaces. Apart
 * from the constructor, a() and m0(), every method passes this object, plus any argument
 * unchanged, to a static method on UseCaseConfig, ResolutionConfigs, ImageInputConfigHelper,
 * ReadableConfigHelper, TargetConfigs or ThreadConfigs, and returns that method's result. The
 * bundle given to the constructor is the only instance state, and a() returns that same bundle.
 * The one option declared here, L, is the key m0() reads the capture-type list with.
 */
package androidx.camera.core.streamsharing;

import app.bridge.ImageInputConfigHelper;
import app.bridge.ReadableConfigHelper;
import app.bridge.ResolutionConfigs;
import app.bridge.ThreadConfigs;
import app.bridge.TargetConfigs;

import android.util.Range;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.camera.core.DynamicRange;
import androidx.camera.core.imagecapture.TakePictureManager;
import androidx.camera.core.impl.CaptureConfig;
import androidx.camera.core.impl.Config;
import androidx.camera.core.impl.ImageOutputConfig;
import androidx.camera.core.impl.OptionsBundle;
import androidx.camera.core.impl.SessionConfig;
import androidx.camera.core.impl.UseCaseConfig;
import androidx.camera.core.impl.UseCaseConfigFactory;
import androidx.camera.core.internal.ThreadConfig;
import androidx.camera.core.resolutionselector.ResolutionSelector;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

public class StreamSharingConfig implements UseCaseConfig<StreamSharing>, ImageOutputConfig, ThreadConfig {
    /**
     * Built from the key string "camerax.core.streamSharing.captureTypes" with List.class as the
     * value class. The CaptureType element type exists only in the generic declaration, so erasure
     * means it is not checked at run time.
     */
    public static final Config.Option<List<UseCaseConfigFactory.CaptureType>> L = Config.Option.a("camerax.core.streamSharing.captureTypes", List.class);

    /**
     * Final, so the reference cannot be reassigned after construction. The constructor stores the
     * caller's bundle object directly, without making a copy.
     */
    public final OptionsBundle K;

    /**
     * NonNull only documents that a bundle is expected. Nothing in this constructor rejects a null
     * argument.
     */
    public StreamSharingConfig(@NonNull OptionsBundle optionsBundle) {
        this.K = optionsBundle;
    }

    /**
     * Like the other overrides below, it adds no logic of its own. The result is whatever the
     * named helper returns when given this object.
     */
    @Override
    public Size A() {
        return ResolutionConfigs.d(this);
    }

    @Override
    public int C() {
        return ResolutionConfigs.p(this);
    }

    @Override
    public Size D() {
        return ResolutionConfigs.n(this);
    }

    @Override
    public int E() {
        return UseCaseConfig.p(this);
    }

    @Override
    public ResolutionSelector G(ResolutionSelector selector) {
        return ResolutionConfigs.j(this, selector);
    }

    @Override
    public Range H(Range range) {
        return UseCaseConfig.o(this, range);
    }

    @Override
    public boolean J() {
        return ResolutionConfigs.r(this);
    }

    /**
     * The int argument reaches the helper exactly as passed. This class applies no fallback value
     * of its own.
     */
    @Override
    public int K(int defaultValue) {
        return UseCaseConfig.l(this, defaultValue);
    }

    @Override
    public int L() {
        return ResolutionConfigs.m(this);
    }

    @Override
    public int M() {
        return UseCaseConfig.h(this);
    }

    @Override
    public Size N() {
        return ResolutionConfigs.f(this);
    }

    @Override
    public int O(int defaultValue) {
        return ResolutionConfigs.q(this, defaultValue);
    }

    @Override
    public DynamicRange P() {
        return ImageInputConfigHelper.a(this);
    }

    @Override
    public List Q(List list) {
        return ResolutionConfigs.c(this, list);
    }

    @Override
    public CaptureConfig.OptionUnpacker R() {
        return UseCaseConfig.a(this);
    }

    @Override
    public boolean S() {
        return ImageInputConfigHelper.d(this);
    }

    @Override
    public Size T(Size size) {
        return ResolutionConfigs.e(this, size);
    }

    @Override
    public SessionConfig V() {
        return UseCaseConfig.f(this);
    }

    @Override
    public boolean W(boolean defaultValue) {
        return UseCaseConfig.r(this, defaultValue);
    }

    @Override
    public int X() {
        return UseCaseConfig.k(this);
    }

    @Override
    public SessionConfig.OptionUnpacker Y() {
        return UseCaseConfig.i(this);
    }

    @Override
    public List Z() {
        return ResolutionConfigs.b(this);
    }

    /**
     * Returns the same bundle object that the constructor received, not a copy.
     */
    @Override
    @NonNull
    public Config a() {
        return this.K;
    }

    @Override
    public Size a0(Size size) {
        return ResolutionConfigs.o(this, size);
    }

    /**
     * The option-taking methods c, e, g, i, j and k, along with h and f, all pass this object to
     * ReadableConfigHelper as their first argument.
     */
    @Override
    public Object c(Config.Option option) {
        return ReadableConfigHelper.f(this, option);
    }

    @Override
    public UseCaseConfigFactory.CaptureType c0() {
        return UseCaseConfig.c(this);
    }

    @Override
    public int d0() {
        return ImageInputConfigHelper.c(this);
    }

    @Override
    public boolean e(Config.Option option) {
        return ReadableConfigHelper.a(this, option);
    }

    @Override
    public CaptureConfig e0() {
        return UseCaseConfig.d(this);
    }

    @Override
    public void f(String searchString, Config.OptionMatcher matcher) {
        ReadableConfigHelper.b(this, searchString, matcher);
    }

    @Override
    public String f0() {
        return TargetConfigs.c(this);
    }

    @Override
    public Object g(Config.Option option, Config.OptionPriority priority) {
        return ReadableConfigHelper.h(this, option, priority);
    }

    /**
     * Both executor methods go to ThreadConfigs. i0 also forwards its executor argument unchanged.
     */
    @Override
    public Executor getBackgroundExecutor() {
        return ThreadConfigs.a(this);
    }

    /**
     * Takes no argument and goes to TargetConfigs.a. The one-argument overload at the end of the
     * class goes to TargetConfigs.b instead.
     */
    @Override
    public Class getTargetClass() {
        return TargetConfigs.a(this);
    }

    @Override
    public Set h() {
        return ReadableConfigHelper.e(this);
    }

    @Override
    public boolean h0(boolean defaultValue) {
        return UseCaseConfig.q(this, defaultValue);
    }

    @Override
    public Set i(Config.Option option) {
        return ReadableConfigHelper.d(this, option);
    }

    @Override
    public Executor i0(Executor executor) {
        return ThreadConfigs.b(this, executor);
    }

    @Override
    public Object j(Config.Option option, Object defaultValue) {
        return ReadableConfigHelper.g(this, option, defaultValue);
    }

    @Override
    public SessionConfig.OptionUnpacker j0(SessionConfig.OptionUnpacker unpacker) {
        return UseCaseConfig.j(this, unpacker);
    }

    @Override
    public Config.OptionPriority k(Config.Option option) {
        return ReadableConfigHelper.c(this, option);
    }

    @Override
    public int k0(int defaultValue) {
        return ResolutionConfigs.h(this, defaultValue);
    }

    @Override
    public Size l(Size size) {
        return ResolutionConfigs.g(this, size);
    }

    /**
     * Reads L through c(), so the lookup goes through ReadableConfigHelper.f. It then casts the
     * raw result to a list of capture types. Because that cast is unchecked, an element of the
     * wrong type would only fail, as a ClassCastException, when a caller uses that element.
     */
    @NonNull
    public List<UseCaseConfigFactory.CaptureType> m0() {
        return (List) c(L);
    }

    @Override
    public List n(List list) {
        return ResolutionConfigs.l(this, list);
    }

    @Override
    public List o() {
        return ResolutionConfigs.k(this);
    }

    @Override
    public ResolutionSelector p() {
        return ResolutionConfigs.i(this);
    }

    @Override
    public Range q() {
        return UseCaseConfig.n(this);
    }

    @Override
    public int r() {
        return ImageInputConfigHelper.b(this);
    }

    /**
     * The SessionConfig argument is handed to UseCaseConfig.g together with this object. x() and
     * s() follow the same pattern for CaptureConfig and SessionConfig.
     */
    @Override
    public SessionConfig s(SessionConfig config) {
        return UseCaseConfig.g(this, config);
    }

    @Override
    public TakePictureManager.Provider u() {
        return UseCaseConfig.m(this);
    }

    @Override
    public CaptureConfig.OptionUnpacker v(CaptureConfig.OptionUnpacker unpacker) {
        return UseCaseConfig.b(this, unpacker);
    }

    @Override
    public CaptureConfig x(CaptureConfig config) {
        return UseCaseConfig.e(this, config);
    }

    @Override
    public int y(int defaultValue) {
        return ResolutionConfigs.a(this, defaultValue);
    }

    @Override
    public String z(String defaultValue) {
        return TargetConfigs.d(this, defaultValue);
    }

    /**
     * Overloads the no-argument getTargetClass. The Class argument goes unchanged to
     * TargetConfigs.b.
     */
    @Override
    public Class getTargetClass(Class defaultValue) {
        return TargetConfigs.b(this, defaultValue);
    }
}
