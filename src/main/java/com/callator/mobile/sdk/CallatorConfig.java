/*
 * Holds fixed SDK configuration values as private string constants and exposes each through its
 * own static getter, so callers read them without creating an instance. Nothing here parses,
 * checks or changes a value; each getter returns its constant exactly as stored. Any meaning of
 * the encoded values is decided by the code that reads them, not by this class.
 */
package com.callator.mobile.sdk;

public class CallatorConfig {

	private static final String VER = "6.6.0";
	private static final String ID = "YOUR_APP_ID";

	/**
	 * Opaque encoded text handed out unchanged by getFeature; this class never reads its contents.
	 */
	private static final String FEATURE = "57OpoqxL+uFhDBK+oI0fyBTjUZOUYJZAQu6HYP++ZPkt4S/vpvgxC2EG2XVo1+U6OgDdIgxfP1nYfKWaYCqGWV5/u3+l35Z9cJXcCR8hSKiENHUt8HiAUxIZdLlRJV9OSkZN3WbShqyBvY0OHAYxPKBWn/Ks3SYiY2IezQnnkr3RwQKe7TdRwFTiEoegEoRz8pUQMV0pb+AqdhivEHcfRcIRGWKYSn4dzkLP8GxtSg/BmTwO1WtyK3YD22JfZq9QVSx454ZMPwADmH7aM/9mvbTLahkUhqIaOFyQKOvzMNWTQhbZpMugtzHeWyasz3NeCo7xZn+iz23LhTkg+bs7FkoSKd+btMe1aoLN5x+42+mvXc0jEaEauyYK87kgjb8H0u/0anxaVe7LADIZJO/HXAjTaxPX3TLuDrFq93uxavCiEAI3nwUmlLDbVnQBPBgVjQGhpZ1ZjOChzrcLxjVv9QdqutD+eMGOu6z8Q/LmgqhZMlCsWt3EbsfdzOi5x6KhwZdYdXmzx0oGgTdTpAq0nDzqArbpqCrX98kb0NIQOEJcBkVC3+M0uvIv1BkE34Wx/O6KMBt7hjP1Epz0Dq868g6X5/EmJtkyF9MxHYDLe65Fl3DMpSs06L0LrgvWDxeExEmRJckE7HQ+bvpdIYisBxKPIJv6RR20meoxjtPn907Rg0AmMNDj9TN09inSuX/liB+3eXcib5N9eAL9oF/kW3jksBi+o776yGl8aLilE+bBEL6Vm5AcCRv7W0jsYZz3jmZMudsCttFANkpvsu7VZQJZgkTGWps4YyYg01nlSJRgS0WO8aGY6oIx3PJ/UE2rjBGKvgY6MwMA1n0U0QyaqA==";

	/**
	 * Opaque encoded text handed out unchanged by getConnection; like FEATURE, it is never
	 * interpreted here.
	 */
	private static final String CONNECTION = "Qf6B1StMIrWhA+Ad4LYORPaZiD+3P10epT69T/iiQ7/Dien7qjLlooXW5D+P8wFaIHxf3aIo46iEvweAWm1kh69+D554gH35PCvCsIJpjVqMdMR1+62MWqux/7tf32ipsrJeg87968DY/wh9kyaXwLXXQWUpkM28hQ3s42K7j8aDrWe3/d9K8aoqqlfQv8rHQQuH69cnY2J1E20Yg7x7tSp8vV4p6uvQV0NuiyL3PJk+XAx25pqdxY/l1OLP8d4rBYQLRSysWju0IQqR5F27UxsvwtIOd/zJlHfd93QFus/wJbMWqapsyJ8K1XFOod+NE/5WfcB5+djUSPFugI6PDjnLrSsDXVaPNolP6wh+WYWE7SWKKnKOARU6F6WOxKvN3V572Fq7KPo9yoNg2fpEtVU9RB2wzn+92jVXwx5gDVuzNAnbzlvj6xAlDRDq5wTiLF3bjsTvigoXawvNIydNi5O8seqUMfLb3XuMkk4wZ5iU/outcaV8YB1nPX3yVG4LWCMdB1sZK39JFhx6rlRrBv/quyqO3M5q3zcrVlbz59k1mkrsMSzRPlqHUjh8uU1sKny9Xinq69BXQ26LIvc8mWQm5Du3mZY2poemolxS8Y6COERmQgiR89QYvf01De91WiJ1n42svWQ4QHB4XysodPquOfd3ltBNUT9RrUqirts44mMu0eotSYnJV7EFNN9TaLVkX1nBPMw0Lor++iWoaehARq7hswqH5TGg6wc+qUkWygPFLcTdLJodFUP8j66N/1TQHtZZslvkTk/ui1PabpYwc53ri/ItuAsBzhx8yJgujNOQVpuEFFX8Jk/2Tw4I3pNuOepIiySAESlRzttLPnGSepZpnW+2LaTwmHRzvR2xKuiRRJ6qAY5YT/zwbstcMdzqf3eu9my2k743YLdzGlqaVxnW8IeO0L06KsEgnj9A/z+d6sZzGw8+SmJ9N9unrmJ7NHrvE6c3aMehT0giSo/AmFGQ6OorZO953R+hHhs=";

	/**
	 * RSA public key
	 */
	private static final String PUBLIC_RSA_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC59YqtkC6mIr8BiTScF7tDsqmA8xPACrcTuAAqUS6l7yFg0AWC3GJ4WgdlhpmY/iInch9x57tSUvakm0yL3isJVaOWcjD1kaaD6ShFQ5NyEmyeMwV7ODMGv4KYRZ9BXtGI40+Jc7NZIgqde+31IRuIdZ5lsbA+wN/SBbfp1mb5NQIDAQAB";
	
	/**
	 * The class keeps no instance state, so each getter returns the same constant on every call
	 * from any thread.
	 */
	public static String getId() {
		return ID;
	}
	
	public static String getConnection() {
		return CONNECTION;
	}
	
	public static String getVer() {
		return VER;
	}
	
	public static String getFeature() {
		return FEATURE;
	}
	
	/**
	 * The key text is returned as stored with no parsing, so a malformed value only surfaces where
	 * a caller decodes it into a key.
	 */
	public static String getPublicRsaKey() {
		return PUBLIC_RSA_KEY;
	}
}
