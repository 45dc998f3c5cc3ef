/*
 * Stand-in for the school server's school services (Mars channel 2): the school and class a student
 * studies in, the classes a teacher teaches, school info and the info of stored resource files.
 * Seed: seed/school.json (schools, classes); users hold schoolid, classid, identity_status and, for
 * teachers, teach [{classid, subjectids}].
 */
package com.syderen.standin;

import com.cfwf.cb.business_proto.ClientConnCommon;
import com.cfwf.cb.business_proto.ClientConnCommon.CmdResult;
import com.cfwf.cb.business_proto.ClientConnSchool;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolApi {
	private final Store store;
	private final StandInServer server;

	public SchoolApi(StandInServer server) {
		this.server = server;
		store = server.store;
		server.mars(2, 1, this::studySchool);
		server.mars(2, 2, this::teachSchool);
		server.mars(2, 11, this::schoolInfo);
		server.mars(2, 13, this::resFileInfo);
	}

	private ClientConnSchool.GetMyStudySchoolInfoResponse studySchool(Request req) {
		JSONObject me = req.user();
		ClientConnSchool.GetMyStudySchoolInfoResponse.Builder rsp = ClientConnSchool.GetMyStudySchoolInfoResponse.newBuilder()
				.setResult(CmdResult.kCmdResultSuccess);
		JSONObject cls = store.get("classes", me.optLong("classid"));
		if (me.optBoolean("is_student")) {
			rsp.setSchoolid(me.optLong("schoolid")).setIdentityStatusValue(me.optInt("identity_status"));
			if (cls != null) {
				rsp.setClassid(cls.optLong("id")).setGrade(cls.optInt("grade")).setClassNo(cls.optInt("class_no"));
			}
		}
		return rsp.build();
	}

	private ClientConnSchool.GetMyTeachSchoolInfoResponse teachSchool(Request req) {
		JSONObject me = req.user();
		ClientConnSchool.GetMyTeachSchoolInfoResponse.Builder rsp = ClientConnSchool.GetMyTeachSchoolInfoResponse.newBuilder()
				.setResult(CmdResult.kCmdResultSuccess);
		if (me.optBoolean("is_teacher")) {
			rsp.setSchoolid(me.optLong("schoolid")).setIdentityStatusValue(me.optInt("identity_status"));
			JSONArray teach = me.optJSONArray("teach");
			for (int i = 0; teach != null && i < teach.length(); i++) {
				JSONObject cls = store.get("classes", teach.optJSONObject(i).optLong("classid"));
				if (cls != null) {
					rsp.addTeachClass(ClientConnSchool.TeachInfo.newBuilder().setSchoolid(cls.optLong("schoolid"))
							.setClassid(cls.optLong("id")).setGrade(cls.optInt("grade")).setClassNo(cls.optInt("class_no"))
							.setSubjectids(teach.optJSONObject(i).optString("subjectids")));
				}
			}
		}
		return rsp.build();
	}

	private ClientConnSchool.GetSchoolInfoResponse schoolInfo(Request req) throws Exception {
		JSONObject school = store.get("schools", ClientConnSchool.GetSchoolInfoRequest.parseFrom(req.body).getSchoolid());
		if (school == null) {
			return ClientConnSchool.GetSchoolInfoResponse.newBuilder().setResult(CmdResult.kCmdResultInputError).build();
		}
		return ClientConnSchool.GetSchoolInfoResponse.newBuilder().setResult(CmdResult.kCmdResultSuccess)
				.setSchoolInfo(ClientConnSchool.SchoolInfo.newBuilder().setSchoolid(school.optLong("id"))
						.setSchoolName(school.optString("name")).setCityid(school.optInt("cityid"))).build();
	}

	/** An uploaded file: its type (extension) and download address. */
	private ClientConnCommon.GetResFileInfoResponse resFileInfo(Request req) throws Exception {
		String resid = ClientConnCommon.GetResFileInfoRequest.parseFrom(req.body).getResid();
		JSONObject file = store.get("files", resid);
		if (file == null) {
			return ClientConnCommon.GetResFileInfoResponse.newBuilder().setResult(CmdResult.kCmdResultInputError).build();
		}
		return ClientConnCommon.GetResFileInfoResponse.newBuilder().setResult(CmdResult.kCmdResultSuccess).setResid(resid)
				.setFileType(file.optString("type")).setUrl(server.url() + "/download?resid=" + resid).build();
	}
}
