package com.dalrilio.exhibition;

/**
 * 向校园风采展上传作品（提交时标明 school=1）。
 */
public class UploadPicSchoolActivity extends UploadPicActivity {
}
