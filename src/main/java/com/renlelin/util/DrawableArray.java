/*
 * Holds static tables of resource ids: a default head image, system face images, a smiley list,
 * two sets of subject icons, and subject string arrays. Callers look up an entry by its position,
 * so the order of each array is part of how it works, and adding, removing or reordering entries
 * changes what every index returns. The subject tables differ in length, so an index that is valid
 * in one table is not always valid in another. Only DEFAULT_SMILEY_RES_IDS is not final and uses
 * literal integers.
 */
package com.renlelin.util;

import com.syderen.R;

public class DrawableArray {

	/**
	 * A one-element array, so index 0 is the only valid position.
	 */
	public static final  int[] SYS_FACE_DEFAULT = new int[] { R.drawable.icon_head_default};
	
	/**
	 * 系统笑脸
	 */
	public static final  int[] SYS_FACE = new int[] { R.drawable.sys_01,
			R.drawable.sys_02, R.drawable.sys_03, R.drawable.sys_04,
			R.drawable.sys_05, R.drawable.sys_06, R.drawable.sys_07,
			R.drawable.sys_08, R.drawable.sys_09, R.drawable.sys_10,
			R.drawable.sys_11, R.drawable.sys_12, R.drawable.sys_13,
			R.drawable.sys_14, R.drawable.sys_15, R.drawable.sys_16,
			R.drawable.sys_17, R.drawable.sys_18, R.drawable.sys_19,
			R.drawable.sys_20, R.drawable.sys_21, R.drawable.sys_22,
			R.drawable.sys_23, R.drawable.sys_24, R.drawable.sys_25,
			R.drawable.sys_26, R.drawable.sys_27, R.drawable.sys_28,
			R.drawable.sys_29, R.drawable.sys_30, };
	/**
	 * Unlike the other tables, these entries are literal ints rather than R.drawable names, and
	 * the array is not final. The values are not in ascending order, so index i returns the i-th
	 * literal as listed. A change to the generated R values is not reflected here.
	 */
	public static int[] DEFAULT_SMILEY_RES_IDS = { 2131231156,
			2131231189, 2131231200, 2131231211, 2131231222,
			2131231233, 2131231244, 2131231255, 2131231266,
			2131231157, 2131231168, 2131231179, 2131231182,
			2131231183, 2131231184, 2131231185, 2131231186,
			2131231187, 2131231188, 2131231190, 2131231191,
			2131231192, 2131231193, 2131231194, 2131231195,
			2131231196, 2131231197, 2131231198, 2131231199,
			2131231201, 2131231202, 2131231203, 2131231204,
			2131231205, 2131231206, 2131231207, 2131231208,
			2131231209, 2131231210, 2131231212, 2131231213,
			2131231214, 2131231215, 2131231216, 2131231217,
			2131231218, 2131231219, 2131231220, 2131231221,
			2131231223, 2131231224, 2131231225, 2131231226,
			2131231227, 2131231228, 2131231229, 2131231230,
			2131231231, 2131231232, 2131231234, 2131231235,
			2131231236, 2131231237, 2131231238, 2131231239,
			2131231240, 2131231241, 2131231242, 2131231243,
			2131231245, 2131231246, 2131231247, 2131231248,
			2131231249, 2131231250, 2131231251, 2131231252,
			2131231253, 2131231254, 2131231256, 2131231257,
			2131231258, 2131231259, 2131231260, 2131231261,
			2131231262, 2131231263, 2131231264, 2131231265,
			2131231267, 2131231268, 2131231269, 2131231270,
			2131231271, 2131231272, 2131231273, 2131231274,
			2131231275, 2131231276, 2131231158, 2131231159,
			2131231160, 2131231161, 2131231162, 2131231163,
			2131231164, 2131231165, 2131231166, 2131231167,
			2131231169, 2131231170, 2131231171, 2131231172,
			2131231173, 2131231174, 2131231175, 2131231176,
			2131231177, 2131231178, 2131231180, 2131231181,
	};
	
	/**
	 * Seventeen drawable ids. Callers pick one by subject position, so inserting an entry shifts
	 * every later subject.
	 */
	public static final int[] SUBJECT_RES_IDS = new int[] {R.drawable.czkc_gzs3,
		R.drawable.czkc_hua_prv2,R.drawable.czkc_hxs2,R.drawable.czkc_sxs3,R.drawable.czkc_gls2,
		R.drawable.czkc_sws2,R.drawable.czkc_wuls2,R.drawable.inquiry_prv3,
		R.drawable.czkc_dis2,R.drawable.czkc_tys2,R.drawable.czkc_ywprv,R.drawable.ywyy_prv3,
		R.drawable.czkc_xfylbb_prv3,R.drawable.czkc_yws2,R.drawable.czkc_shui_prv,
		R.drawable.czkc_ls2,R.drawable.exam_denglu_icon_prv2};
	/**
	 * Also seventeen entries, listed in a different order of names than SUBJECT_RES_IDS, so the
	 * same index is not assumed to give the same subject in both tables.
	 */
	public static final int[] SUBJECT_RES_IDS_new = new int[] {R.drawable.icon_chinese_2,
		R.drawable.icon_english_2,R.drawable.icon_history_2,R.drawable.icon_math_2,R.drawable.icon_biology_2,
		R.drawable.icon_chemistry_2,R.drawable.icon_geography_2,R.drawable.icon_inquiry_viour_2,
		R.drawable.icon_physics_2,R.drawable.icon_sports_2,R.drawable.icon_comprehensive_2,
		R.drawable.icon_moral_education_2,R.drawable.icon_engineering_technology_2,
		R.drawable.icon_information_technology_2,R.drawable.icon_art_2,R.drawable.icon_music_2,
		R.drawable.icon_politics_2};
	
	/**
	 * Thirteen R.array ids, fewer than the icon tables, so an index above 12 that works there
	 * would go out of bounds here.
	 */
	public static final int[] SUBJECT_ID =new int[]{R.array.Chinese,R.array.moral_education,R.array.physics,
			R.array.chemistry,R.array.physicalEducation,R.array.Biology,R.array.History,R.array.Geography,
			R.array.politics,R.array.English,R.array.Arithmetic,R.array.music,R.array.Fineart};
}
