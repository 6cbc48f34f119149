package androidx.browser;

public final class R {
    public R() {
    }

    public static final class attr {
        public static int a = 2130968626;

        public static int b = 2130969057;

        public static int c = 2130969059;

        public static int d = 2130969060;

        public static int e = 2130969061;

        public static int f = 2130969062;

        public static int g = 2130969063;

        public static int h = 2130969064;

        public static int i = 2130969066;

        public static int j = 2130969067;

        public static int k = 2130969068;

        public static int l = 2130969761;

        public attr() {
        }
    }

    public static final class color {
        public static int a = 2131099700;

        public static int b = 2131099701;

        public static int c = 2131099702;

        public static int d = 2131099703;

        public static int e = 2131100348;

        public static int f = 2131100349;

        public static int g = 2131100379;

        public static int h = 2131100388;

        public color() {
        }
    }

    public static final class dimen {
        public static int a = 2131165270;

        public static int b = 2131165271;

        public static int c = 2131165292;

        public static int d = 2131165293;

        public static int e = 2131165294;

        public static int f = 2131165295;

        public static int g = 2131165296;

        public static int h = 2131165297;

        public static int i = 2131165298;

        public static int j = 2131165763;

        public static int k = 2131165764;

        public static int l = 2131165765;

        public static int m = 2131165766;

        public static int n = 2131165767;

        public static int o = 2131165768;

        public static int p = 2131165769;

        public static int q = 2131165770;

        public static int r = 2131165771;

        public static int s = 2131165772;

        public static int t = 2131165773;

        public static int u = 2131165774;

        public static int v = 2131165775;

        public static int w = 2131165776;

        public static int x = 2131165777;

        public dimen() {
        }
    }

    public static final class drawable {
        public static int a = 2131231364;

        public static int b = 2131231365;

        public static int c = 2131231366;

        public static int d = 2131231367;

        public static int e = 2131231368;

        public static int f = 2131231369;

        public static int g = 2131231370;

        public static int h = 2131231371;

        public static int i = 2131231373;

        public static int j = 2131231374;

        public static int k = 2131231375;

        public static int l = 2131231376;

        public drawable() {
        }
    }

    public static final class id {
        public static int A = 2131361851;

        public static int B = 2131361852;

        public static int C = 2131361853;

        public static int D = 2131361854;

        public static int E = 2131361855;

        public static int F = 2131361856;

        public static int G = 2131361857;

        public static int H = 2131361876;

        public static int I = 2131361878;

        public static int J = 2131361879;

        public static int K = 2131361885;

        public static int L = 2131361886;

        public static int M = 2131361904;

        public static int N = 2131361926;

        public static int O = 2131361935;

        public static int P = 2131361936;

        public static int Q = 2131361937;

        public static int R = 2131361938;

        public static int S = 2131361939;

        public static int T = 2131361972;

        public static int U = 2131362044;

        public static int V = 2131362117;

        public static int W = 2131362161;

        public static int X = 2131362162;

        public static int Y = 2131362196;

        public static int Z = 2131362210;

        public static int a = 2131361822;

        public static int a0 = 2131362231;

        public static int b = 2131361826;

        public static int b0 = 2131362232;

        public static int c = 2131361827;

        public static int c0 = 2131362327;

        public static int d = 2131361828;

        public static int d0 = 2131362329;

        public static int e = 2131361829;

        public static int e0 = 2131362330;

        public static int f = 2131361830;

        public static int f0 = 2131362331;

        public static int g = 2131361831;

        public static int g0 = 2131362383;

        public static int h = 2131361832;

        public static int h0 = 2131362384;

        public static int i = 2131361833;

        public static int i0 = 2131362478;

        public static int j = 2131361834;

        public static int j0 = 2131362479;

        public static int k = 2131361835;

        public static int k0 = 2131362480;

        public static int l = 2131361836;

        public static int l0 = 2131362481;

        public static int m = 2131361837;

        public static int m0 = 2131362485;

        public static int n = 2131361838;

        public static int n0 = 2131362487;

        public static int o = 2131361839;

        public static int o0 = 2131362488;

        public static int p = 2131361840;

        public static int p0 = 2131362489;

        public static int q = 2131361841;

        public static int q0 = 2131362497;

        public static int r = 2131361842;

        public static int r0 = 2131362498;

        public static int s = 2131361843;

        public static int s0 = 2131362517;

        public static int t = 2131361844;

        public static int t0 = 2131362521;

        public static int u = 2131361845;

        public static int v = 2131361846;

        public static int w = 2131361847;

        public static int x = 2131361848;

        public static int y = 2131361849;

        public static int z = 2131361850;

        public id() {
        }
    }

    public static final class integer {
        public static int a = 2131427384;

        public integer() {
        }
    }

    public static final class layout {
        public static int a = 2131558433;

        public static int b = 2131558434;

        public static int c = 2131558444;

        public static int d = 2131558543;

        public static int e = 2131558544;

        public static int f = 2131558551;

        public static int g = 2131558552;

        public static int h = 2131558556;

        public static int i = 2131558557;

        public layout() {
        }
    }

    public static final class string {
        public static int a = 2131886207;

        public static int b = 2131886230;

        public static int c = 2131886231;

        public static int d = 2131886232;

        public static int e = 2131886375;

        public string() {
        }
    }

    public static final class style {
        public static int a = 2131952141;

        public static int b = 2131952142;

        public static int c = 2131952144;

        public static int d = 2131952147;

        public static int e = 2131952149;

        public static int f = 2131952513;

        public static int g = 2131952514;

        public style() {
        }
    }

    public static final class styleable {
        public static int A = 0;

        public static int B = 1;

        public static int C = 2;

        public static int D = 3;

        public static int E = 4;

        public static int F = 5;

        public static int G = 6;

        public static int H = 7;

        public static int I = 8;

        public static int J = 9;

        public static int K = 10;

        public static int L = 11;

        public static int N = 0;

        public static int O = 1;

        public static int b = 0;

        public static int c = 1;

        public static int d = 2;

        public static int e = 3;

        public static int f = 4;

        public static int h = 0;

        public static int i = 1;

        public static int j = 2;

        public static int k = 3;

        public static int l = 4;

        public static int m = 5;

        public static int n = 6;

        public static int p = 0;

        public static int q = 1;

        public static int r = 2;

        public static int s = 3;

        public static int t = 4;

        public static int u = 5;

        public static int v = 6;

        public static int w = 7;

        public static int x = 8;

        public static int y = 9;

        public static int[] a = {16843173, 16843551, 16844359, 2130968626, 2130969167};

        public static int[] g = {2130969059, 2130969060, 2130969061, 2130969062, 2130969063, 2130969064, 2130969065};

        public static int[] o = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969057, 2130969066, 2130969067, 2130969068, 2130969761};

        public static int[] z = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};

        public static int[] M = {16843173, 16844052};

        public styleable() {
        }
    }

    public static final class xml {
        public static int a = 2132082694;

        public xml() {
        }
    }
}
