/*
 * Holds two kinds of fixed lookup data, all public, static and final: a long run of int index
 * constants and a series of int arrays of attribute identifiers. The arrays are plain ordered
 * lists, so a caller reads an entry by its position. An index constant has meaning only as a
 * position inside an array long enough to contain it. Nothing here ties a particular constant to a
 * particular array, and nothing checks ranges, so a position past the end throws
 * ArrayIndexOutOfBoundsException in the caller. The class has no instance state and no behaviour
 * beyond holding these values.
 */
package app.ids;

/**
 * Styleable attribute arrays and the attribute index constants used with them.
 */
public final class ResourceIds {

	/**
	 * Each ATTR_INDEX_ field is a compile-time constant, so javac copies its literal into every
	 * class that reads it. Changing a value here has no effect on a caller that is already built
	 * until that caller is recompiled, and reading one of these fields does not trigger
	 * initialization of ResourceIds. Values are written in hex: 0x03 is 3, and 0x15 on the next
	 * line is 21.
	 */
	public static final int ATTR_INDEX_1 = 0x03;
	public static final int ATTR_INDEX_2 = 0x15;
	/**
	 * Equal values recur under different names: ATTR_INDEX_3, ATTR_INDEX_6 and ATTR_INDEX_12 are
	 * all 0x00. A value therefore cannot tell constants apart, and the numeric suffix says nothing
	 * about which position a constant holds.
	 */
	public static final int ATTR_INDEX_3 = 0x00;
	public static final int ATTR_INDEX_4 = 0x01;
	public static final int ATTR_INDEX_5 = 0x02;
	public static final int ATTR_INDEX_6 = 0x00;
	public static final int ATTR_INDEX_7 = 0x06;
	public static final int ATTR_INDEX_8 = 0x0e;
	/**
	 * 0x44 is 68, which addresses the 69th entry, so reading it from an array of 68 entries or
	 * fewer throws. STYLEABLE_ATTRS_19, with 127 entries, and STYLEABLE_ATTRS_39, with 124, are
	 * long enough. STYLEABLE_ATTRS_1, with 29, is not.
	 */
	public static final int ATTR_INDEX_9 = 0x44;
	public static final int ATTR_INDEX_10 = 0x04;
	public static final int ATTR_INDEX_11 = 0x17;
	public static final int ATTR_INDEX_12 = 0x00;
	public static final int ATTR_INDEX_13 = 0x01;
	public static final int ATTR_INDEX_14 = 0x02;
	public static final int ATTR_INDEX_15 = 0x07;
	public static final int ATTR_INDEX_16 = 0x0f;
	/**
	 * The largest value in each group of constants climbs by one from here: 0x44 above, 0x45 (69)
	 * here, then 0x46, 0x47, 0x48 and 0x49 over the next groups. Each group also carries small
	 * values such as 0x00 to 0x02 beside it.
	 */
	public static final int ATTR_INDEX_17 = 0x45;
	public static final int ATTR_INDEX_18 = 0x05;
	public static final int ATTR_INDEX_19 = 0x01;
	public static final int ATTR_INDEX_20 = 0x02;
	public static final int ATTR_INDEX_21 = 0x03;
	public static final int ATTR_INDEX_22 = 0x08;
	public static final int ATTR_INDEX_23 = 0x10;
	public static final int ATTR_INDEX_24 = 0x46;
	public static final int ATTR_INDEX_25 = 0x06;
	public static final int ATTR_INDEX_26 = 0x00;
	public static final int ATTR_INDEX_27 = 0x00;
	public static final int ATTR_INDEX_28 = 0x09;
	public static final int ATTR_INDEX_29 = 0x11;
	public static final int ATTR_INDEX_30 = 0x47;
	public static final int ATTR_INDEX_31 = 0x07;
	public static final int ATTR_INDEX_32 = 0x00;
	public static final int ATTR_INDEX_33 = 0x01;
	public static final int ATTR_INDEX_34 = 0x01;
	public static final int ATTR_INDEX_35 = 0x0a;
	public static final int ATTR_INDEX_36 = 0x12;
	public static final int ATTR_INDEX_37 = 0x48;
	public static final int ATTR_INDEX_38 = 0x08;
	public static final int ATTR_INDEX_39 = 0x01;
	public static final int ATTR_INDEX_40 = 0x02;
	public static final int ATTR_INDEX_41 = 0x02;
	public static final int ATTR_INDEX_42 = 0x0b;
	public static final int ATTR_INDEX_43 = 0x13;
	/**
	 * 0x49 is 73, the largest value among these constants. STYLEABLE_ATTRS_133 holds 74 entries,
	 * so 73 is exactly its last valid position, where it reads 2130970090. STYLEABLE_ATTRS_67,
	 * with 76 entries, also reaches it, and STYLEABLE_ATTRS_19 gives 2130969332 at that position.
	 */
	public static final int ATTR_INDEX_44 = 0x49;
	public static final int ATTR_INDEX_45 = 0x09;
	public static final int ATTR_INDEX_46 = 0x00;
	public static final int ATTR_INDEX_47 = 0x02;
	public static final int ATTR_INDEX_48 = 0x03;
	public static final int ATTR_INDEX_49 = 0x03;
	public static final int ATTR_INDEX_50 = 0x0c;
	/**
	 * 0x14 is 20 and 0x0a on the next line is 10. Both are valid for an array with more than 20
	 * entries, such as STYLEABLE_ATTRS_18 (22) or STYLEABLE_ATTRS_20 (27). 0x14 is out of range
	 * for STYLEABLE_ATTRS_7, which holds 8.
	 */
	public static final int ATTR_INDEX_51 = 0x14;
	public static final int ATTR_INDEX_52 = 0x0a;
	public static final int ATTR_INDEX_53 = 0x04;
	public static final int ATTR_INDEX_54 = 0x04;
	public static final int ATTR_INDEX_55 = 0x00;
	public static final int ATTR_INDEX_56 = 0x0d;
	public static final int ATTR_INDEX_57 = 0x15;
	public static final int ATTR_INDEX_58 = 0x00;
	public static final int ATTR_INDEX_59 = 0x0b;
	public static final int ATTR_INDEX_60 = 0x05;
	public static final int ATTR_INDEX_61 = 0x01;
	public static final int ATTR_INDEX_62 = 0x0e;
	public static final int ATTR_INDEX_63 = 0x16;
	public static final int ATTR_INDEX_64 = 0x01;
	public static final int ATTR_INDEX_65 = 0x0c;
	public static final int ATTR_INDEX_66 = 0x00;
	public static final int ATTR_INDEX_67 = 0x07;
	public static final int ATTR_INDEX_68 = 0x02;
	public static final int ATTR_INDEX_69 = 0x0f;
	public static final int ATTR_INDEX_70 = 0x17;
	public static final int ATTR_INDEX_71 = 0x02;
	public static final int ATTR_INDEX_72 = 0x0d;
	public static final int ATTR_INDEX_73 = 0x01;
	public static final int ATTR_INDEX_74 = 0x08;
	public static final int ATTR_INDEX_75 = 0x03;
	public static final int ATTR_INDEX_76 = 0x10;
	public static final int ATTR_INDEX_77 = 0x18;
	public static final int ATTR_INDEX_78 = 0x0e;
	public static final int ATTR_INDEX_79 = 0x02;
	public static final int ATTR_INDEX_80 = 0x09;
	public static final int ATTR_INDEX_81 = 0x04;
	public static final int ATTR_INDEX_82 = 0x11;
	public static final int ATTR_INDEX_83 = 0x19;
	public static final int ATTR_INDEX_84 = 0x0f;
	public static final int ATTR_INDEX_85 = 0x03;
	public static final int ATTR_INDEX_86 = 0x0a;
	public static final int ATTR_INDEX_87 = 0x05;
	public static final int ATTR_INDEX_88 = 0x12;
	public static final int ATTR_INDEX_89 = 0x1a;
	public static final int ATTR_INDEX_90 = 0x10;
	public static final int ATTR_INDEX_91 = 0x04;
	public static final int ATTR_INDEX_92 = 0x06;
	public static final int ATTR_INDEX_93 = 0x13;
	public static final int ATTR_INDEX_94 = 0x1b;
	public static final int ATTR_INDEX_95 = 0x11;
	public static final int ATTR_INDEX_96 = 0x05;
	public static final int ATTR_INDEX_97 = 0x00;
	public static final int ATTR_INDEX_98 = 0x07;
	public static final int ATTR_INDEX_99 = 0x14;
	/**
	 * 0x1c is 28, the last valid position of STYLEABLE_ATTRS_1 with its 29 entries, where it reads
	 * 2130970245. A value of 0x1d or higher would already fall outside that array.
	 */
	public static final int ATTR_INDEX_100 = 0x1c;
	public static final int ATTR_INDEX_101 = 0x12;
	public static final int ATTR_INDEX_102 = 0x06;
	public static final int ATTR_INDEX_103 = 0x01;
	public static final int ATTR_INDEX_104 = 0x08;
	public static final int ATTR_INDEX_105 = 0x15;
	public static final int ATTR_INDEX_106 = 0x1d;
	public static final int ATTR_INDEX_107 = 0x13;
	public static final int ATTR_INDEX_108 = 0x07;
	public static final int ATTR_INDEX_109 = 0x02;
	public static final int ATTR_INDEX_110 = 0x09;
	public static final int ATTR_INDEX_111 = 0x16;
	public static final int ATTR_INDEX_112 = 0x1e;
	public static final int ATTR_INDEX_113 = 0x14;
	public static final int ATTR_INDEX_114 = 0x08;
	public static final int ATTR_INDEX_115 = 0x03;
	public static final int ATTR_INDEX_116 = 0x17;
	public static final int ATTR_INDEX_117 = 0x1f;
	public static final int ATTR_INDEX_118 = 0x15;
	public static final int ATTR_INDEX_119 = 0x09;
	public static final int ATTR_INDEX_120 = 0x04;
	public static final int ATTR_INDEX_121 = 0x00;
	public static final int ATTR_INDEX_122 = 0x18;
	public static final int ATTR_INDEX_123 = 0x20;
	public static final int ATTR_INDEX_124 = 0x16;
	public static final int ATTR_INDEX_125 = 0x0a;
	public static final int ATTR_INDEX_126 = 0x05;
	public static final int ATTR_INDEX_127 = 0x01;
	public static final int ATTR_INDEX_128 = 0x02;
	public static final int ATTR_INDEX_129 = 0x19;
	public static final int ATTR_INDEX_130 = 0x21;
	public static final int ATTR_INDEX_131 = 0x17;
	public static final int ATTR_INDEX_132 = 0x0b;
	public static final int ATTR_INDEX_133 = 0x06;
	public static final int ATTR_INDEX_134 = 0x02;
	public static final int ATTR_INDEX_135 = 0x03;
	public static final int ATTR_INDEX_136 = 0x1a;
	public static final int ATTR_INDEX_137 = 0x22;
	public static final int ATTR_INDEX_138 = 0x18;
	public static final int ATTR_INDEX_139 = 0x0c;
	public static final int ATTR_INDEX_140 = 0x00;
	public static final int ATTR_INDEX_141 = 0x07;
	public static final int ATTR_INDEX_142 = 0x03;
	public static final int ATTR_INDEX_143 = 0x04;
	/**
	 * 0x23 is 35. STYLEABLE_ATTRS_102 holds 36 entries, so 35 is its final position and reads
	 * 2130970255 there, while a shorter array such as STYLEABLE_ATTRS_30 still contains position
	 * 35 because it holds 42.
	 */
	public static final int ATTR_INDEX_144 = 0x23;
	public static final int ATTR_INDEX_145 = 0x19;
	public static final int ATTR_INDEX_146 = 0x0d;
	public static final int ATTR_INDEX_147 = 0x02;
	public static final int ATTR_INDEX_148 = 0x00;
	public static final int ATTR_INDEX_149 = 0x08;
	public static final int ATTR_INDEX_150 = 0x04;
	public static final int ATTR_INDEX_151 = 0x05;
	public static final int ATTR_INDEX_152 = 0x00;
	public static final int ATTR_INDEX_153 = 0x24;
	public static final int ATTR_INDEX_154 = 0x1a;
	public static final int ATTR_INDEX_155 = 0x0e;
	public static final int ATTR_INDEX_156 = 0x03;
	public static final int ATTR_INDEX_157 = 0x01;
	public static final int ATTR_INDEX_158 = 0x09;
	public static final int ATTR_INDEX_159 = 0x06;
	public static final int ATTR_INDEX_160 = 0x01;
	public static final int ATTR_INDEX_161 = 0x25;
	public static final int ATTR_INDEX_162 = 0x0f;
	public static final int ATTR_INDEX_163 = 0x04;
	public static final int ATTR_INDEX_164 = 0x02;
	public static final int ATTR_INDEX_165 = 0x00;
	public static final int ATTR_INDEX_166 = 0x02;
	public static final int ATTR_INDEX_167 = 0x26;
	public static final int ATTR_INDEX_168 = 0x10;
	public static final int ATTR_INDEX_169 = 0x05;
	public static final int ATTR_INDEX_170 = 0x03;
	public static final int ATTR_INDEX_171 = 0x01;
	public static final int ATTR_INDEX_172 = 0x03;
	public static final int ATTR_INDEX_173 = 0x27;
	public static final int ATTR_INDEX_174 = 0x11;
	public static final int ATTR_INDEX_175 = 0x06;
	public static final int ATTR_INDEX_176 = 0x04;
	public static final int ATTR_INDEX_177 = 0x00;
	public static final int ATTR_INDEX_178 = 0x02;
	public static final int ATTR_INDEX_179 = 0x04;
	public static final int ATTR_INDEX_180 = 0x28;
	public static final int ATTR_INDEX_181 = 0x00;
	public static final int ATTR_INDEX_182 = 0x12;
	public static final int ATTR_INDEX_183 = 0x05;
	public static final int ATTR_INDEX_184 = 0x01;
	public static final int ATTR_INDEX_185 = 0x03;
	public static final int ATTR_INDEX_186 = 0x00;
	public static final int ATTR_INDEX_187 = 0x05;
	/**
	 * 0x29 is 41, the last valid position of STYLEABLE_ATTRS_30, which holds 42 entries and ends
	 * with 2130970197. The same value is out of range for STYLEABLE_ATTRS_1 or STYLEABLE_ATTRS_18.
	 */
	public static final int ATTR_INDEX_188 = 0x29;
	public static final int ATTR_INDEX_189 = 0x01;
	public static final int ATTR_INDEX_190 = 0x13;
	public static final int ATTR_INDEX_191 = 0x00;
	public static final int ATTR_INDEX_192 = 0x06;
	public static final int ATTR_INDEX_193 = 0x02;
	public static final int ATTR_INDEX_194 = 0x04;
	public static final int ATTR_INDEX_195 = 0x01;
	public static final int ATTR_INDEX_196 = 0x06;
	public static final int ATTR_INDEX_197 = 0x2a;
	public static final int ATTR_INDEX_198 = 0x02;
	public static final int ATTR_INDEX_199 = 0x14;
	public static final int ATTR_INDEX_200 = 0x01;
	public static final int ATTR_INDEX_201 = 0x03;
	public static final int ATTR_INDEX_202 = 0x05;
	public static final int ATTR_INDEX_203 = 0x02;
	public static final int ATTR_INDEX_204 = 0x07;
	public static final int ATTR_INDEX_205 = 0x2b;
	public static final int ATTR_INDEX_206 = 0x15;
	public static final int ATTR_INDEX_207 = 0x00;
	public static final int ATTR_INDEX_208 = 0x04;
	public static final int ATTR_INDEX_209 = 0x06;
	public static final int ATTR_INDEX_210 = 0x03;
	public static final int ATTR_INDEX_211 = 0x08;
	public static final int ATTR_INDEX_212 = 0x2c;
	public static final int ATTR_INDEX_213 = 0x00;
	public static final int ATTR_INDEX_214 = 0x16;
	public static final int ATTR_INDEX_215 = 0x00;
	public static final int ATTR_INDEX_216 = 0x01;
	public static final int ATTR_INDEX_217 = 0x06;
	public static final int ATTR_INDEX_218 = 0x07;
	public static final int ATTR_INDEX_219 = 0x04;
	/**
	 * 0x09 is 9. It is out of range for STYLEABLE_ATTRS_11, whose nine entries end at position 8,
	 * but it is the last position of STYLEABLE_ATTRS_21, which reads 2130970270 there.
	 */
	public static final int ATTR_INDEX_220 = 0x09;
	public static final int ATTR_INDEX_221 = 0x2d;
	public static final int ATTR_INDEX_222 = 0x01;
	public static final int ATTR_INDEX_223 = 0x17;
	public static final int ATTR_INDEX_224 = 0x01;
	public static final int ATTR_INDEX_225 = 0x02;
	public static final int ATTR_INDEX_226 = 0x07;
	public static final int ATTR_INDEX_227 = 0x08;
	public static final int ATTR_INDEX_228 = 0x05;
	public static final int ATTR_INDEX_229 = 0x0a;
	public static final int ATTR_INDEX_230 = 0x2e;
	public static final int ATTR_INDEX_231 = 0x02;
	public static final int ATTR_INDEX_232 = 0x18;
	public static final int ATTR_INDEX_233 = 0x02;
	public static final int ATTR_INDEX_234 = 0x03;
	public static final int ATTR_INDEX_235 = 0x08;
	public static final int ATTR_INDEX_236 = 0x09;
	public static final int ATTR_INDEX_237 = 0x06;
	public static final int ATTR_INDEX_238 = 0x0c;
	public static final int ATTR_INDEX_239 = 0x2f;
	public static final int ATTR_INDEX_240 = 0x03;
	public static final int ATTR_INDEX_241 = 0x19;
	public static final int ATTR_INDEX_242 = 0x03;
	public static final int ATTR_INDEX_243 = 0x04;
	public static final int ATTR_INDEX_244 = 0x09;
	public static final int ATTR_INDEX_245 = 0x0a;
	public static final int ATTR_INDEX_246 = 0x07;
	public static final int ATTR_INDEX_247 = 0x0e;
	/**
	 * Values from 0x30 (48) upward fit only arrays of at least 49 entries, for example
	 * STYLEABLE_ATTRS_19, 39, 40, 42, 67 and 133. Any shorter array throws on them.
	 */
	public static final int ATTR_INDEX_248 = 0x30;
	public static final int ATTR_INDEX_249 = 0x04;
	public static final int ATTR_INDEX_250 = 0x1a;
	public static final int ATTR_INDEX_251 = 0x04;
	public static final int ATTR_INDEX_252 = 0x05;
	public static final int ATTR_INDEX_253 = 0x0a;
	public static final int ATTR_INDEX_254 = 0x0b;
	public static final int ATTR_INDEX_255 = 0x08;
	public static final int ATTR_INDEX_256 = 0x31;
	public static final int ATTR_INDEX_257 = 0x05;
	public static final int ATTR_INDEX_258 = 0x1b;
	public static final int ATTR_INDEX_259 = 0x05;
	public static final int ATTR_INDEX_260 = 0x06;
	public static final int ATTR_INDEX_261 = 0x0c;
	public static final int ATTR_INDEX_262 = 0x09;
	public static final int ATTR_INDEX_263 = 0x00;
	public static final int ATTR_INDEX_264 = 0x32;
	public static final int ATTR_INDEX_265 = 0x06;
	public static final int ATTR_INDEX_266 = 0x1c;
	public static final int ATTR_INDEX_267 = 0x06;
	public static final int ATTR_INDEX_268 = 0x07;
	public static final int ATTR_INDEX_269 = 0x0d;
	public static final int ATTR_INDEX_270 = 0x33;
	public static final int ATTR_INDEX_271 = 0x07;
	public static final int ATTR_INDEX_272 = 0x1d;
	public static final int ATTR_INDEX_273 = 0x07;
	public static final int ATTR_INDEX_274 = 0x08;
	public static final int ATTR_INDEX_275 = 0x0e;
	public static final int ATTR_INDEX_276 = 0x00;
	public static final int ATTR_INDEX_277 = 0x34;
	public static final int ATTR_INDEX_278 = 0x00;
	public static final int ATTR_INDEX_279 = 0x08;
	public static final int ATTR_INDEX_280 = 0x1e;
	public static final int ATTR_INDEX_281 = 0x08;
	public static final int ATTR_INDEX_282 = 0x09;
	public static final int ATTR_INDEX_283 = 0x00;
	public static final int ATTR_INDEX_284 = 0x0f;
	public static final int ATTR_INDEX_285 = 0x01;
	public static final int ATTR_INDEX_286 = 0x35;
	public static final int ATTR_INDEX_287 = 0x01;
	public static final int ATTR_INDEX_288 = 0x09;
	public static final int ATTR_INDEX_289 = 0x1f;
	public static final int ATTR_INDEX_290 = 0x09;
	public static final int ATTR_INDEX_291 = 0x0a;
	/**
	 * Small values such as 0x01 and 0x02 are in range for most arrays here. The two empty arrays
	 * are an exception, and so is any single-entry array such as STYLEABLE_ATTRS_2, where only
	 * position 0 exists.
	 */
	public static final int ATTR_INDEX_292 = 0x01;
	public static final int ATTR_INDEX_293 = 0x02;
	public static final int ATTR_INDEX_294 = 0x36;
	public static final int ATTR_INDEX_295 = 0x02;
	public static final int ATTR_INDEX_296 = 0x0a;
	public static final int ATTR_INDEX_297 = 0x20;
	public static final int ATTR_INDEX_298 = 0x0a;
	public static final int ATTR_INDEX_299 = 0x0b;
	public static final int ATTR_INDEX_300 = 0x03;
	public static final int ATTR_INDEX_301 = 0x37;
	public static final int ATTR_INDEX_302 = 0x0b;
	public static final int ATTR_INDEX_303 = 0x21;
	public static final int ATTR_INDEX_304 = 0x0b;
	public static final int ATTR_INDEX_305 = 0x0c;
	public static final int ATTR_INDEX_306 = 0x00;
	public static final int ATTR_INDEX_307 = 0x04;
	public static final int ATTR_INDEX_308 = 0x38;
	public static final int ATTR_INDEX_309 = 0x0c;
	public static final int ATTR_INDEX_310 = 0x22;
	public static final int ATTR_INDEX_311 = 0x0c;
	public static final int ATTR_INDEX_312 = 0x0d;
	public static final int ATTR_INDEX_313 = 0x01;
	public static final int ATTR_INDEX_314 = 0x05;
	public static final int ATTR_INDEX_315 = 0x39;
	public static final int ATTR_INDEX_316 = 0x0d;
	public static final int ATTR_INDEX_317 = 0x23;
	public static final int ATTR_INDEX_318 = 0x0f;
	public static final int ATTR_INDEX_319 = 0x0e;
	public static final int ATTR_INDEX_320 = 0x06;
	public static final int ATTR_INDEX_321 = 0x3a;
	public static final int ATTR_INDEX_322 = 0x0e;
	public static final int ATTR_INDEX_323 = 0x24;
	public static final int ATTR_INDEX_324 = 0x10;
	public static final int ATTR_INDEX_325 = 0x0f;
	public static final int ATTR_INDEX_326 = 0x07;
	public static final int ATTR_INDEX_327 = 0x3b;
	public static final int ATTR_INDEX_328 = 0x0f;
	public static final int ATTR_INDEX_329 = 0x25;
	public static final int ATTR_INDEX_330 = 0x10;
	/**
	 * Neighbouring constants can hold the same value; ATTR_INDEX_331 and ATTR_INDEX_332 above are
	 * both 0x00. Renaming or reordering these declarations therefore changes no position that a
	 * caller reads.
	 */
	public static final int ATTR_INDEX_331 = 0x00;
	public static final int ATTR_INDEX_332 = 0x00;
	public static final int ATTR_INDEX_333 = 0x08;
	public static final int ATTR_INDEX_334 = 0x3c;
	public static final int ATTR_INDEX_335 = 0x10;
	public static final int ATTR_INDEX_336 = 0x27;
	public static final int ATTR_INDEX_337 = 0x00;
	public static final int ATTR_INDEX_338 = 0x13;
	public static final int ATTR_INDEX_339 = 0x01;
	public static final int ATTR_INDEX_340 = 0x01;
	public static final int ATTR_INDEX_341 = 0x09;
	/**
	 * 0x40 is 64, so it needs an array of at least 65 entries. STYLEABLE_ATTRS_67 (76) and
	 * STYLEABLE_ATTRS_133 (74) both qualify, while STYLEABLE_ATTRS_115 (29) does not.
	 */
	public static final int ATTR_INDEX_342 = 0x3d;
	public static final int ATTR_INDEX_343 = 0x11;
	public static final int ATTR_INDEX_344 = 0x28;
	public static final int ATTR_INDEX_345 = 0x14;
	public static final int ATTR_INDEX_346 = 0x02;
	public static final int ATTR_INDEX_347 = 0x00;
	public static final int ATTR_INDEX_348 = 0x02;
	public static final int ATTR_INDEX_349 = 0x0a;
	public static final int ATTR_INDEX_350 = 0x40;
	public static final int ATTR_INDEX_351 = 0x00;
	public static final int ATTR_INDEX_352 = 0x12;
	public static final int ATTR_INDEX_353 = 0x29;
	public static final int ATTR_INDEX_354 = 0x15;
	public static final int ATTR_INDEX_355 = 0x03;
	public static final int ATTR_INDEX_356 = 0x0b;
	public static final int ATTR_INDEX_357 = 0x41;
	public static final int ATTR_INDEX_358 = 0x01;
	public static final int ATTR_INDEX_359 = 0x13;
	public static final int ATTR_INDEX_360 = 0x00;
	public static final int ATTR_INDEX_361 = 0x04;
	public static final int ATTR_INDEX_362 = 0x0c;
	public static final int ATTR_INDEX_363 = 0x42;
	public static final int ATTR_INDEX_364 = 0x02;
	public static final int ATTR_INDEX_365 = 0x14;
	public static final int ATTR_INDEX_366 = 0x00;
	public static final int ATTR_INDEX_367 = 0x01;
	public static final int ATTR_INDEX_368 = 0x05;
	public static final int ATTR_INDEX_369 = 0x0d;
	/**
	 * 0x43, the last constant, is 67. On STYLEABLE_ATTRS_133 it reads 2130970059, six places
	 * before that array's final entry at 73.
	 */
	public static final int ATTR_INDEX_370 = 0x43;

	/**
	 * Ordered list of 29 identifiers; the position of a value is what an index refers to. Reading
	 * position 0x03 gives 2130968913, and position 12 gives 2130969021. Entries run in ascending
	 * order. Inserting or removing a value moves every later value by one place, which changes
	 * what an existing index reads. The array object is shared by all readers, so writing into it
	 * changes what every other reader sees; a caller that needs other values should copy it first.
	 */
	public static final int STYLEABLE_ATTRS_1[] = {
			2130968656, 2130968663, 2130968664, 2130968913, 2130968914, 2130968915, 2130968916, 2130968917,
			2130968918, 2130968959, 2130968986, 2130968987, 2130969021, 2130969146, 2130969154, 2130969160,
			2130969161, 2130969165, 2130969185, 2130969210, 2130969348, 2130969482, 2130969538, 2130969557,
			2130969558, 2130970083, 2130970087, 2130970231, 2130970245,
	};
	/**
	 * A one-entry array: its length is 1, so position 0 is the only valid read and it returns
	 * 16842931. Any nonzero index throws here.
	 */
	public static final int STYLEABLE_ATTRS_2[] = {
			16842931,
	};
	/**
	 * Also a single entry. The value 16843071 also appears in STYLEABLE_ATTRS_27 and
	 * STYLEABLE_ATTRS_39, yet each array is its own object, so changing one never alters the
	 * others.
	 */
	public static final int STYLEABLE_ATTRS_3[] = {
			16843071,
	};
	/**
	 * Empty array of length 0: no position is valid, so every index read throws
	 * ArrayIndexOutOfBoundsException. A loop over it runs zero times, and a length check sees 0.
	 */
	public static final int STYLEABLE_ATTRS_4[] = {
	};
	/**
	 * Five of these six entries also appear in STYLEABLE_ATTRS_1, but at other positions. For
	 * example, 2130970087 sits at position 4 here and at position 26 there, so an index meant for
	 * one array gives a different value on the other.
	 */
	public static final int STYLEABLE_ATTRS_5[] = {
			2130968656, 2130968663, 2130968826, 2130969146, 2130970087, 2130970245,
	};
	public static final int STYLEABLE_ATTRS_6[] = {
			2130969052, 2130969192,
	};
	/**
	 * Eight entries: one small value, 16842994, at position 0, then larger ones in ascending
	 * order. Positions 0 to 7 are valid, and 0x0e (14) would be out of range.
	 */
	public static final int STYLEABLE_ATTRS_7[] = {
			16842994, 2130968731, 2130968734, 2130969336, 2130969337, 2130969478, 2130970022, 2130970030,
	};
	/**
	 * Same six values in the same order as STYLEABLE_ATTRS_124, but a separate array object. An
	 * edit to one is not reflected in the other, so position 3 holds 16843158 in both only as long
	 * as both are kept alike.
	 */
	public static final int STYLEABLE_ATTRS_8[] = {
			16843036, 16843156, 16843157, 16843158, 16843532, 16843533,
	};
	public static final int STYLEABLE_ATTRS_9[] = {
			16842960, 16843161,
	};
	/**
	 * 16843161 is at position 0 here, at position 1 in STYLEABLE_ATTRS_9, and is the only entry of
	 * STYLEABLE_ATTRS_125. The same value therefore needs a different index in each array.
	 */
	public static final int STYLEABLE_ATTRS_10[] = {
			16843161, 16843849, 16843850, 16843851,
	};
	/**
	 * Nine entries, with three small values at positions 0 to 2 and larger ones from position 3,
	 * where 2130969021 sits. Positions 0 to 8 are valid.
	 */
	public static final int STYLEABLE_ATTRS_11[] = {
			16842964, 16843919, 16844096, 2130969021, 2130969053, 2130969325, 2130969326, 2130969327,
			2130970073,
	};
	public static final int STYLEABLE_ATTRS_12[] = {
			2130970064, 2130970065, 2130970069, 2130970070,
	};
	public static final int STYLEABLE_ATTRS_13[] = {
			2130969321, 2130969322, 2130969323,
	};
	/**
	 * Second empty array. Like STYLEABLE_ATTRS_4 it has length 0, but the two are distinct
	 * objects, so == between them is false while Arrays.equals returns true.
	 */
	public static final int STYLEABLE_ATTRS_14[] = {
	};
	public static final int STYLEABLE_ATTRS_15[] = {
			16843033, 2130970053, 2130970228, 2130970229,
	};
	public static final int STYLEABLE_ATTRS_16[] = {
			16843074, 2130970222, 2130970223, 2130970224,
	};
	public static final int STYLEABLE_ATTRS_17[] = {
			16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667,
	};
	/**
	 * 22 entries, so the valid positions are 0 to 21 (0x00 to 0x15). 0x15 reads the last value,
	 * 2130970192, and 0x17 would throw.
	 */
	public static final int STYLEABLE_ATTRS_18[] = {
			16842804, 2130968649, 2130968650, 2130968651, 2130968652, 2130968653, 2130968999, 2130969000,
			2130969001, 2130969002, 2130969004, 2130969005, 2130969006, 2130969007, 2130969025, 2130969087,
			2130969123, 2130969132, 2130969239, 2130969329, 2130970137, 2130970192,
	};
	/**
	 * 127 entries, the most of any array here, at positions 0 to 126. Two small values lead at
	 * positions 0 and 1, and larger values follow in ascending order. Reading position 73 (0x49)
	 * gives 2130969332, and position 72 gives 2130969179.
	 */
	public static final int STYLEABLE_ATTRS_19[] = {
			16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583,
			2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592,
			2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600,
			2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608,
			2130968609, 2130968610, 2130968616, 2130968620, 2130968621, 2130968622, 2130968623, 2130968647,
			2130968704, 2130968723, 2130968724, 2130968725, 2130968726, 2130968727, 2130968736, 2130968737,
			2130968772, 2130968783, 2130968839, 2130968840, 2130968841, 2130968843, 2130968844, 2130968845,
			2130968846, 2130968871, 2130968873, 2130968895, 2130968928, 2130968977, 2130968982, 2130968983,
			2130968989, 2130968994, 2130969012, 2130969013, 2130969017, 2130969018, 2130969020, 2130969160,
			2130969179, 2130969332, 2130969333, 2130969334, 2130969335, 2130969338, 2130969339, 2130969340,
			2130969341, 2130969342, 2130969343, 2130969344, 2130969345, 2130969346, 2130969513, 2130969514,
			2130969515, 2130969537, 2130969539, 2130969952, 2130969954, 2130969955, 2130969956, 2130969987,
			2130969992, 2130969994, 2130969995, 2130970041, 2130970042, 2130970100, 2130970160, 2130970162,
			2130970163, 2130970164, 2130970166, 2130970167, 2130970168, 2130970169, 2130970180, 2130970181,
			2130970248, 2130970249, 2130970251, 2130970252, 2130970302, 2130970317, 2130970318, 2130970319,
			2130970320, 2130970321, 2130970322, 2130970323, 2130970324, 2130970325, 2130970326,
	};
	/**
	 * 27 entries at positions 0 to 26 (0x1a). The first run of close values ends at position 17
	 * with 2130968683, and 2130969162 follows at position 18.
	 */
	public static final int STYLEABLE_ATTRS_20[] = {
			2130968645, 2130968657, 2130968667, 2130968668, 2130968669, 2130968670, 2130968671, 2130968673,
			2130968674, 2130968675, 2130968676, 2130968677, 2130968678, 2130968679, 2130968680, 2130968681,
			2130968682, 2130968683, 2130969162, 2130969163, 2130969238, 2130969408, 2130969412, 2130969489,
			2130969491, 2130970300, 2130970301,
	};
	public static final int STYLEABLE_ATTRS_21[] = {
			16843065, 2130969151, 2130969186, 2130969191, 2130969422, 2130970013, 2130970015, 2130970260,
			2130970263, 2130970270,
	};
	/**
	 * 17 entries. The run 2130969505, 2130969507, 2130969508 sits at positions 13 to 15 here and
	 * also appears in STYLEABLE_ATTRS_24 and STYLEABLE_ATTRS_61, at other positions.
	 */
	public static final int STYLEABLE_ATTRS_22[] = {
			2130968618, 2130968665, 2130969021, 2130969071, 2130969072, 2130969073, 2130969074, 2130969075,
			2130969076, 2130969077, 2130969155, 2130969417, 2130969481, 2130969505, 2130969507, 2130969508,
			2130969966,
	};
	public static final int STYLEABLE_ATTRS_23[] = {
			16843072, 2130968903, 2130969204, 2130969999, 2130970007,
	};
	public static final int STYLEABLE_ATTRS_24[] = {
			16843039, 16843040, 16843840, 2130968665, 2130968690, 2130968691, 2130968692, 2130968693,
			2130968694, 2130968696, 2130968697, 2130968698, 2130968699, 2130969140, 2130969355, 2130969356,
			2130969357, 2130969505, 2130969507, 2130969508, 2130969512, 2130969999, 2130970007, 2130970012,
	};
	public static final int STYLEABLE_ATTRS_25[] = {
			2130968628,
	};
	public static final int STYLEABLE_ATTRS_26[] = {
			2130969951, 2130970010,
	};
	public static final int STYLEABLE_ATTRS_27[] = {
			16843071, 16843072, 2130968747, 2130968748, 2130968749, 2130968751, 2130968752, 2130968753,
			2130968919, 2130968920, 2130968922, 2130968923, 2130968925,
	};
	public static final int STYLEABLE_ATTRS_28[] = {
			2130968755, 2130968756, 2130968757, 2130968758, 2130968759, 2130968760, 2130968761, 2130968762,
			2130968763, 2130968764, 2130968765,
	};
	public static final int STYLEABLE_ATTRS_29[] = {
			16843016, 2130968769, 2130968770, 2130968771,
	};
	/**
	 * 42 entries: seven small values at positions 0 to 6, then larger values from 2130968775 at
	 * position 7 through 2130970197 at position 41.
	 */
	public static final int STYLEABLE_ATTRS_30[] = {
			16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968775, 2130968776,
			2130968780, 2130968781, 2130968784, 2130968785, 2130968786, 2130968788, 2130968789, 2130968790,
			2130968791, 2130968792, 2130968793, 2130968794, 2130968799, 2130968800, 2130968801, 2130968803,
			2130968819, 2130968820, 2130968821, 2130968822, 2130968823, 2130968824, 2130968825, 2130969039,
			2130969152, 2130969166, 2130969171, 2130969968, 2130969999, 2130970007, 2130970018, 2130970182,
			2130970197,
	};
	public static final int STYLEABLE_ATTRS_31[] = {
			2130968774, 2130968795, 2130968796, 2130968797, 2130969996, 2130970031, 2130970033,
	};
	public static final int STYLEABLE_ATTRS_32[] = {
			2130969187, 2130969189, 2130969190,
	};
	public static final int STYLEABLE_ATTRS_33[] = {
			2130968815, 2130968818,
	};
	public static final int STYLEABLE_ATTRS_34[] = {
			2130968816, 2130969386, 2130969997,
	};
	public static final int STYLEABLE_ATTRS_35[] = {
			2130968830, 2130968831, 2130968832, 2130968926, 2130969055, 2130969056, 2130969057, 2130969058,
			2130969059, 2130969060, 2130969061, 2130969062, 2130969070, 2130969134, 2130969411, 2130969981,
			2130969983, 2130970074, 2130970231, 2130970233, 2130970234, 2130970241, 2130970244, 2130970247,
	};
	public static final int STYLEABLE_ATTRS_36[] = {
			2130969252, 2130969253,
	};
	public static final int STYLEABLE_ATTRS_37[] = {
			16843173, 16843551, 16844359, 2130968629, 2130969234,
	};
	public static final int STYLEABLE_ATTRS_38[] = {
			16843015, 2130968728, 2130968738, 2130968739,
	};
	/**
	 * 124 entries. Long runs are shared with STYLEABLE_ATTRS_40, 42 and 67, but the runs start at
	 * different positions. For example, 2130969257 is at position 55 here and at position 16 in
	 * STYLEABLE_ATTRS_67, so an index for one array must not be reused on another.
	 */
	public static final int STYLEABLE_ATTRS_39[] = {
			16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
			16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
			16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968634, 2130968637,
			2130968685, 2130968686, 2130968687, 2130968767, 2130968908, 2130968909, 2130968998, 2130969103,
			2130969104, 2130969105, 2130969106, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111,
			2130969112, 2130969113, 2130969114, 2130969115, 2130969117, 2130969118, 2130969119, 2130969120,
			2130969121, 2130969142, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262,
			2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270,
			2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278,
			2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286,
			2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294,
			2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302,
			2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311,
			2130969312, 2130969316, 2130969324, 2130969472, 2130969473, 2130969521, 2130969529, 2130969535,
			2130969946, 2130969947, 2130969948, 2130970273, 2130970275, 2130970277, 2130970307,
	};
	/**
	 * 123 entries, one fewer than STYLEABLE_ATTRS_39 above. Its small values extend to position
	 * 24, so every larger value sits at a position that differs from its place in that array.
	 */
	public static final int STYLEABLE_ATTRS_40[] = {
			16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
			16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
			16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968685, 2130968686, 2130968687,
			2130968767, 2130968807, 2130968808, 2130968809, 2130968810, 2130968811, 2130968905, 2130968908,
			2130968909, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107, 2130969108, 2130969109,
			2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969117, 2130969118,
			2130969119, 2130969120, 2130969121, 2130969142, 2130969246, 2130969257, 2130969258, 2130969259,
			2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267,
			2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275,
			2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283,
			2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291,
			2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299,
			2130969300, 2130969301, 2130969302, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308,
			2130969309, 2130969310, 2130969311, 2130969312, 2130969316, 2130969317, 2130969324,
	};
	public static final int STYLEABLE_ATTRS_41[] = {
			2130968911, 2130969534,
	};
	/**
	 * 122 entries, ending with 2130970277 at position 121. Most of the run from 2130969103 onward
	 * matches the neighbouring long arrays, but the positions do not.
	 */
	public static final int STYLEABLE_ATTRS_42[] = {
			16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
			16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
			16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
			2130968634, 2130968637, 2130968685, 2130968686, 2130968687, 2130968767, 2130968904, 2130968908,
			2130968909, 2130968976, 2130968998, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107,
			2130969108, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115,
			2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969142, 2130969257, 2130969258,
			2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266,
			2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274,
			2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283,
			2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291,
			2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969299, 2130969300,
			2130969301, 2130969302, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309,
			2130969310, 2130969311, 2130969312, 2130969316, 2130969324, 2130969472, 2130969473, 2130969521,
			2130969529, 2130969535, 2130969948, 2130970275, 2130970277,
	};
	public static final int STYLEABLE_ATTRS_43[] = {
			2130969233, 2130970072,
	};
	public static final int STYLEABLE_ATTRS_44[] = {
			16842931, 2130969249, 2130969250, 2130969251, 2130969303, 2130969314, 2130969315,
	};
	public static final int STYLEABLE_ATTRS_45[] = {
			2130968644, 2130968953, 2130968954, 2130968955, 2130968956, 2130968957, 2130968958, 2130968960,
			2130968961, 2130968962, 2130969419,
	};
	public static final int STYLEABLE_ATTRS_46[] = {
			2130968642, 2130968643, 2130968684, 2130968838, 2130969003, 2130969139, 2130970040, 2130970203,
	};
	/**
	 * The single value 2130969021 is at position 0 here, at position 12 in STYLEABLE_ATTRS_1 and
	 * at position 3 in STYLEABLE_ATTRS_11, which shows how one identifier takes a different index
	 * in each list.
	 */
	public static final int STYLEABLE_ATTRS_47[] = {
			2130969021,
	};
	public static final int STYLEABLE_ATTRS_48[] = {
			2130968829, 2130969021, 2130969063, 2130969064, 2130969152, 2130970018, 2130970023,
	};
	public static final int STYLEABLE_ATTRS_49[] = {
			2130968688, 2130968689,
	};
	public static final int STYLEABLE_ATTRS_50[] = {
			16842766, 2130968665, 2130968666, 2130968703, 2130969021, 2130969039, 2130969078, 2130969079,
			2130969152, 2130969164, 2130969410, 2130969555, 2130969968, 2130969999, 2130970007, 2130970018,
			2130970293,
	};
	/**
	 * 2130968688 alone at position 0. STYLEABLE_ATTRS_49 also starts with it and adds 2130968689
	 * at position 1, so position 0 reads the same value in both arrays.
	 */
	public static final int STYLEABLE_ATTRS_51[] = {
			2130968688,
	};
	public static final int STYLEABLE_ATTRS_52[] = {
			2130969221, 2130969330,
	};
	public static final int STYLEABLE_ATTRS_53[] = {
			2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130,
	};
	public static final int STYLEABLE_ATTRS_54[] = {
			16844082, 16844083, 16844095, 16844143, 16844144, 2130969122, 2130969131, 2130969132, 2130969133,
			2130970282,
	};
	public static final int STYLEABLE_ATTRS_55[] = {
			16843017, 16843264, 2130969136,
	};
	/**
	 * Three entries. STYLEABLE_ATTRS_57 below is this list without 16842960, so 16842961 is at
	 * position 2 here and at position 1 there, which shows how dropping a middle value shifts
	 * every later position.
	 */
	public static final int STYLEABLE_ATTRS_56[] = {
			16842755, 16842960, 16842961,
	};
	public static final int STYLEABLE_ATTRS_57[] = {
			16842755, 16842961,
	};
	public static final int STYLEABLE_ATTRS_58[] = {
			16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
			16844049, 16844050, 16844051,
	};
	public static final int STYLEABLE_ATTRS_59[] = {
			16843173, 16844052,
	};
	public static final int STYLEABLE_ATTRS_60[] = {
			2130968631, 2130968700, 2130968722, 2130968927, 2130968948, 2130969180, 2130969181, 2130969182,
			2130969183, 2130969503, 2130969970, 2130969971, 2130969974, 2130970309,
	};
	public static final int STYLEABLE_ATTRS_61[] = {
			2130969355, 2130969356, 2130969357, 2130969505, 2130969507, 2130969508, 2130969510, 2130969512,
	};
	public static final int STYLEABLE_ATTRS_62[] = {
			16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
			16843560, 16843770, 16843840, 2130968952, 2130969138, 2130969472, 2130969474, 2130970273, 2130970275,
			2130970277,
	};
	/**
	 * 21 entries, nearly the same list as STYLEABLE_ATTRS_65. This one ends with 2130970311 to
	 * 2130970315, while that one ends with 2130970310 to 2130970314, so 2130970311 sits at
	 * position 16 here and at position 17 there.
	 */
	public static final int STYLEABLE_ATTRS_63[] = {
			16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
			16843840, 2130968952, 2130969138, 2130969472, 2130969474, 2130970275, 2130970277, 2130970311,
			2130970312, 2130970313, 2130970314, 2130970315,
	};
	public static final int STYLEABLE_ATTRS_64[] = {
			2130968952, 2130968998, 2130969138, 2130969231, 2130969474, 2130969521, 2130969523, 2130969524,
			2130969525, 2130969526, 2130970034, 2130970275,
	};
	public static final int STYLEABLE_ATTRS_65[] = {
			16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
			16843840, 2130968952, 2130969138, 2130969472, 2130969474, 2130970275, 2130970277, 2130970310,
			2130970311, 2130970312, 2130970313, 2130970314,
	};
	public static final int STYLEABLE_ATTRS_66[] = {
			2130969138, 2130969474, 2130969475, 2130969476, 2130969492, 2130969494, 2130969495, 2130970279,
			2130970280, 2130970281, 2130970304, 2130970305, 2130970306,
	};
	/**
	 * 76 entries at positions 0 to 75 (0x4b), ending with 2130969425. The array is long enough for
	 * every index constant in this class, the largest being 0x49.
	 */
	public static final int STYLEABLE_ATTRS_67[] = {
			16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
			2130968685, 2130968686, 2130968687, 2130968767, 2130968908, 2130968909, 2130969142, 2130969257,
			2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265,
			2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273,
			2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281,
			2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289,
			2130969290, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298,
			2130969299, 2130969300, 2130969301, 2130969302, 2130969304, 2130969305, 2130969306, 2130969307,
			2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969316, 2130969324, 2130969409,
			2130969414, 2130969421, 2130969425,
	};
	public static final int STYLEABLE_ATTRS_68[] = {
			16842927, 16842948, 16843046, 16843047, 16843048, 2130968987, 2130968992, 2130969415, 2130970016,
	};
	public static final int STYLEABLE_ATTRS_69[] = {
			16842931, 16842996, 16842997, 16843137,
	};
	public static final int STYLEABLE_ATTRS_70[] = {
			2130969184, 2130969188, 2130970269,
	};
	public static final int STYLEABLE_ATTRS_71[] = {
			16843436, 16843437,
	};
	public static final int STYLEABLE_ATTRS_72[] = {
			2130968658, 2130968659, 2130968660, 2130968661, 2130968665,
	};
	public static final int STYLEABLE_ATTRS_73[] = {
			2130969358, 2130969359, 2130969360, 2130969361, 2130969362, 2130969363,
	};
	public static final int STYLEABLE_ATTRS_74[] = {
			16843296, 16843916, 2130969011, 2130970026, 2130970027, 2130970028, 2130970029,
	};
	public static final int STYLEABLE_ATTRS_75[] = {
			16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968665, 2130968666, 2130968936,
			2130969021, 2130969165, 2130969167, 2130969168, 2130969169, 2130969172, 2130969173, 2130969968,
			2130969999, 2130970007, 2130970075, 2130970076, 2130970246,
	};
	public static final int STYLEABLE_ATTRS_76[] = {
			16842766, 2130968773, 2130969996, 2130970033,
	};
	public static final int STYLEABLE_ATTRS_77[] = {
			16843277, 2130968665, 2130968963, 2130968964, 2130968965, 2130968966, 2130969488, 2130969953,
			2130970327, 2130970328, 2130970329,
	};
	public static final int STYLEABLE_ATTRS_78[] = {
			16843191, 16843192, 16843193, 16843194, 2130969202, 2130969214, 2130969215, 2130969222,
			2130969223, 2130969228,
	};
	public static final int STYLEABLE_ATTRS_79[] = {
			16843237, 2130968750, 2130968775, 2130968777, 2130968778, 2130968779, 2130968780, 2130969968,
			2130969999, 2130970007, 2130970066, 2130970075, 2130970076,
	};
	public static final int STYLEABLE_ATTRS_80[] = {
			16843015, 2130968728, 2130968730, 2130968732, 2130968733, 2130968738, 2130968766, 2130968782,
			2130969042, 2130969049, 2130970296,
	};
	public static final int STYLEABLE_ATTRS_81[] = {
			2130970067, 2130970068,
	};
	public static final int STYLEABLE_ATTRS_82[] = {
			2130968988, 2130968990, 2130968991, 2130968993, 2130969240,
	};
	public static final int STYLEABLE_ATTRS_83[] = {
			2130968738, 2130970296,
	};
	/**
	 * Two entries, at positions 0 and 1. The same pair sits side by side in STYLEABLE_ATTRS_23,
	 * 24, 30, 50, 75, 79 and others, but at different positions in each.
	 */
	public static final int STYLEABLE_ATTRS_84[] = {
			2130969999, 2130970007,
	};
	public static final int STYLEABLE_ATTRS_85[] = {
			2130970207, 2130970208, 2130970209, 2130970210, 2130970264, 2130970265, 2130970266,
	};
	/**
	 * STYLEABLE_ATTRS_86 and STYLEABLE_ATTRS_87 differ only at position 0, with 16843958 here and
	 * 16842804 there. Positions 1 and 2 hold the same two values in both.
	 */
	public static final int STYLEABLE_ATTRS_86[] = {
			16843958, 16844159, 2130969329,
	};
	public static final int STYLEABLE_ATTRS_87[] = {
			16842804, 16844159, 2130969329,
	};
	public static final int STYLEABLE_ATTRS_88[] = {
			2130968665, 2130968817, 2130969232,
	};
	public static final int STYLEABLE_ATTRS_89[] = {
			2130969349, 2130969351, 2130969481, 2130970084, 2130970232,
	};
	public static final int STYLEABLE_ATTRS_90[] = {
			16842766, 16842960, 16843156, 16843230, 16843231, 16843232,
	};
	public static final int STYLEABLE_ATTRS_91[] = {
			16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
			16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968630, 2130968912,
			2130969172, 2130969173, 2130969490, 2130970014, 2130970254,
	};
	public static final int STYLEABLE_ATTRS_92[] = {
			16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969554, 2130970077,
	};
	public static final int STYLEABLE_ATTRS_93[] = {
			2130969426, 2130969427, 2130969428, 2130969429, 2130969430, 2130969431,
	};
	public static final int STYLEABLE_ATTRS_94[] = {
			2130968634, 2130968637, 2130968998, 2130969471, 2130969473, 2130969521, 2130969946, 2130969947,
			2130969948, 2130970275,
	};
	public static final int STYLEABLE_ATTRS_95[] = {
			2130969493, 2130969496,
	};
	public static final int STYLEABLE_ATTRS_96[] = {
			2130968640, 2130968949, 2130969246, 2130969432, 2130969472, 2130970019,
	};
	public static final int STYLEABLE_ATTRS_97[] = {
			2130968967, 2130969247,
	};
	public static final int STYLEABLE_ATTRS_98[] = {
			2130970134, 2130970135, 2130970136,
	};
	public static final int STYLEABLE_ATTRS_99[] = {
			16843093, 16843097, 16843173, 2130969354, 2130969999,
	};
	public static final int STYLEABLE_ATTRS_100[] = {
			2130968614, 2130968665, 2130969021, 2130969200, 2130969201, 2130969206, 2130969207, 2130969211,
			2130969212, 2130969213, 2130969225, 2130969226, 2130969227, 2130969228, 2130969237, 2130969416,
	};
	public static final int STYLEABLE_ATTRS_101[] = {
			2130969145, 2130969209, 2130969418, 2130969505, 2130969510, 2130969512, 2130969999, 2130970007,
	};
	/**
	 * 36 entries at positions 0 to 35 (0x23). Four small values lead, and larger ones follow in
	 * ascending order.
	 */
	public static final int STYLEABLE_ATTRS_102[] = {
			16842931, 16842964, 16842973, 16843039, 2130968706, 2130968990, 2130968991, 2130969009,
			2130969021, 2130969145, 2130969201, 2130969203, 2130969205, 2130969206, 2130969207, 2130969208,
			2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220,
			2130969224, 2130969226, 2130969228, 2130969229, 2130969416, 2130969999, 2130970007, 2130970078,
			2130970079, 2130970080, 2130970081, 2130970255,
	};
	public static final int STYLEABLE_ATTRS_103[] = {
			2130968814, 2130970133,
	};
	public static final int STYLEABLE_ATTRS_104[] = {
			2130968646, 2130968995, 2130968996, 2130968997, 2130969328, 2130969405, 2130969413, 2130969477,
			2130969486, 2130969498, 2130969969, 2130970048, 2130970049, 2130970050, 2130970051, 2130970052,
			2130970256, 2130970257, 2130970258,
	};
	public static final int STYLEABLE_ATTRS_105[] = {
			16843126, 16843465, 2130969502,
	};
	public static final int STYLEABLE_ATTRS_106[] = {
			2130970063,
	};
	public static final int STYLEABLE_ATTRS_107[] = {
			16842972, 16843551, 2130969291, 2130969472, 2130970307,
	};
	public static final int STYLEABLE_ATTRS_108[] = {
			2130969386,
	};
	public static final int STYLEABLE_ATTRS_109[] = {
			2130969423, 2130970299,
	};
	public static final int STYLEABLE_ATTRS_110[] = {
			2130969504, 2130969511,
	};
	public static final int STYLEABLE_ATTRS_111[] = {
			16842948, 16842987, 16842993, 2130969080, 2130969081, 2130969082, 2130969083, 2130969084,
			2130969248, 2130969967, 2130970039, 2130970054,
	};
	public static final int STYLEABLE_ATTRS_112[] = {
			2130969194,
	};
	public static final int STYLEABLE_ATTRS_113[] = {
			2130968695,
	};
	public static final int STYLEABLE_ATTRS_114[] = {
			16842804, 16843087, 16843088, 2130968665, 2130968968, 2130968970, 2130969021, 2130969135,
			2130969153, 2130969481, 2130970075, 2130970076, 2130970230,
	};
	/**
	 * 29 entries, the same length as STYLEABLE_ATTRS_1 but with different values, so an index that
	 * reads a valid slot in one still reads an unrelated value in the other.
	 */
	public static final int STYLEABLE_ATTRS_115[] = {
			16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968635, 2130968636,
			2130968648, 2130968655, 2130968665, 2130968819, 2130968902, 2130968969, 2130969141, 2130969145,
			2130969153, 2130969174, 2130969245, 2130969949, 2130969950, 2130969984, 2130969985, 2130969986,
			2130970082, 2130970091, 2130970295, 2130970308,
	};
	public static final int STYLEABLE_ATTRS_116[] = {
			2130968931, 2130968932, 2130968933, 2130968934, 2130968935, 2130968937, 2130968938, 2130968939,
			2130968940, 2130968941,
	};
	public static final int STYLEABLE_ATTRS_117[] = {
			2130968919, 2130968920, 2130968921, 2130968922, 2130968923, 2130968924, 2130968925, 2130969999,
			2130970007, 2130970075, 2130970076,
	};
	public static final int STYLEABLE_ATTRS_118[] = {
			16843039, 16843040, 16843840, 2130968665, 2130968690, 2130968930, 2130969999, 2130970007,
	};
	/**
	 * 30 entries at positions 0 to 29 (0x1d), ending with 2130970269. Five small values occupy
	 * positions 0 to 4.
	 */
	public static final int STYLEABLE_ATTRS_119[] = {
			16842766, 16842788, 16843078, 16843486, 16843487, 2130969143, 2130969144, 2130969235, 2130969236,
			2130969424, 2130970204, 2130970205, 2130970206, 2130970211, 2130970212, 2130970213, 2130970217,
			2130970218, 2130970219, 2130970220, 2130970221, 2130970225, 2130970226, 2130970227, 2130970260,
			2130970261, 2130970262, 2130970267, 2130970268, 2130970269,
	};
	public static final int STYLEABLE_ATTRS_120[] = {
			2130970036, 2130970037, 2130970038,
	};
	public static final int STYLEABLE_ATTRS_121[] = {
			16843039, 2130968612, 2130968638, 2130968662, 2130968665, 2130968666, 2130969021, 2130969406,
			2130969999, 2130970007,
	};
	public static final int STYLEABLE_ATTRS_122[] = {
			16842930, 16843126, 16843131, 16843362, 2130969538,
	};
	public static final int STYLEABLE_ATTRS_123[] = {
			16842960, 2130968910,
	};
	/**
	 * Identical in content and order to STYLEABLE_ATTRS_8, but a distinct object, so each must be
	 * edited separately if the two are to stay equal.
	 */
	public static final int STYLEABLE_ATTRS_124[] = {
			16843036, 16843156, 16843157, 16843158, 16843532, 16843533,
	};
	/**
	 * The single value 16843161, which is also position 1 of STYLEABLE_ATTRS_9 and position 0 of
	 * STYLEABLE_ATTRS_10.
	 */
	public static final int STYLEABLE_ATTRS_125[] = {
			16843161,
	};
	public static final int STYLEABLE_ATTRS_126[] = {
			2130968971,
	};
	public static final int STYLEABLE_ATTRS_127[] = {
			16843044, 16843045, 16843074, 2130970021, 2130970047, 2130970096, 2130970097, 2130970101,
			2130970214, 2130970215, 2130970216, 2130970259, 2130970271, 2130970272,
	};
	public static final int STYLEABLE_ATTRS_128[] = {
			2130970296,
	};
	public static final int STYLEABLE_ATTRS_129[] = {
			16842754, 16842994, 16843087,
	};
	/**
	 * 27 entries in steps of one from 2130970104 at position 0 up to 2130970125 at position 21.
	 * After that the step breaks: 2130970127 is at position 22 and 2130970132 at position 26, so a
	 * position cannot be worked out from a value by subtraction.
	 */
	public static final int STYLEABLE_ATTRS_130[] = {
			2130970104, 2130970105, 2130970106, 2130970107, 2130970108, 2130970109, 2130970110, 2130970111,
			2130970112, 2130970113, 2130970114, 2130970115, 2130970116, 2130970117, 2130970118, 2130970119,
			2130970120, 2130970121, 2130970122, 2130970123, 2130970124, 2130970125, 2130970127, 2130970128,
			2130970130, 2130970131, 2130970132,
	};
	public static final int STYLEABLE_ATTRS_131[] = {
			16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
			16843108, 16843692, 16844165, 2130969123, 2130969132, 2130970137, 2130970192,
	};
	public static final int STYLEABLE_ATTRS_132[] = {
			2130970187,
	};
	/**
	 * 74 entries. Position 73 holds 2130970090 and position 67 holds 2130970059. Seven small
	 * values lead at positions 0 to 6.
	 */
	public static final int STYLEABLE_ATTRS_133[] = {
			16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968711, 2130968712,
			2130968713, 2130968714, 2130968715, 2130968716, 2130968717, 2130968718, 2130968719, 2130968720,
			2130968721, 2130968942, 2130968943, 2130968944, 2130968945, 2130968946, 2130968947, 2130968950,
			2130968951, 2130969029, 2130969030, 2130969031, 2130969032, 2130969033, 2130969034, 2130969035,
			2130969036, 2130969043, 2130969044, 2130969045, 2130969046, 2130969047, 2130969048, 2130969050,
			2130969051, 2130969054, 2130969147, 2130969148, 2130969149, 2130969150, 2130969156, 2130969157,
			2130969158, 2130969159, 2130969516, 2130969517, 2130969518, 2130969519, 2130969520, 2130969531,
			2130969532, 2130969533, 2130969551, 2130969552, 2130969553, 2130969999, 2130970007, 2130970056,
			2130970057, 2130970058, 2130970059, 2130970060, 2130970061, 2130970062, 2130970088, 2130970089,
			2130970090,
	};
	public static final int STYLEABLE_ATTRS_134[] = {
			16842804, 2130969037, 2130969038,
	};
	public static final int STYLEABLE_ATTRS_135[] = {
			16842927, 16843072, 2130968729, 2130968827, 2130968828, 2130968913, 2130968914, 2130968915,
			2130968916, 2130968917, 2130968918, 2130969348, 2130969350, 2130969407, 2130969416, 2130969479,
			2130969480, 2130969538, 2130970083, 2130970085, 2130970086, 2130970231, 2130970235, 2130970236,
			2130970237, 2130970238, 2130970239, 2130970240, 2130970242, 2130970243,
	};
	public static final int STYLEABLE_ATTRS_136[] = {
			16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968665, 2130970017,
	};
	public static final int STYLEABLE_ATTRS_137[] = {
			16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
			16843770, 16843840, 2130970273,
	};
	/**
	 * Eleven entries at positions 0 to 10. The small value 16842960 comes first, and 2130970276 is
	 * last.
	 */
	public static final int STYLEABLE_ATTRS_138[] = {
			16842960, 2130968654, 2130968906, 2130968907, 2130969015, 2130969247, 2130969469, 2130969521,
			2130970055, 2130970274, 2130970276,
	};
	public static final int STYLEABLE_ATTRS_139[] = {
			2130968910, 2130969962, 2130969963, 2130969964, 2130969965,
	};
	public static final int STYLEABLE_ATTRS_140[] = {
			16842752, 16842970, 2130969506, 2130969509, 2130970202,
	};
	public static final int STYLEABLE_ATTRS_141[] = {
			16842964, 2130968665, 2130968666,
	};
	/**
	 * One entry, 16842948, which is also position 0 of STYLEABLE_ATTRS_39, 40, 42, 67 and 111.
	 */
	public static final int STYLEABLE_ATTRS_142[] = {
			16842948,
	};
	/**
	 * The last array: three small values at positions 0 to 2. Positions 3 and higher throw.
	 */
	public static final int STYLEABLE_ATTRS_143[] = {
			16842960, 16842994, 16842995,
	};

}
