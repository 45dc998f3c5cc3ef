/*
 * Stand-in for the school server's school services (Mars channel 2): the school and class a student
 * studies in, the classes a teacher teaches, school info, the info of stored resource files, the
 * schools of a city, the classes teachers have opened in a school, a student joining a class; and
 * (channel 1) setting one item of one's own info (name, city, grade).
 * Seed: seed/school.json (schools with cityid, classes); users hold cityid, grade, schoolid, classid,
 * identity_status and, for teachers, teach [{classid, subjectids}].
 */
package com.syderen.standin;

import com.cfwf.cb.business_proto.ClientConnCommon;
import com.cfwf.cb.business_proto.ClientConnCommon.CmdResult;
import com.cfwf.cb.business_proto.ClientConnIM;
import com.cfwf.cb.business_proto.ClientConnSchool;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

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
		server.mars(2, 10, this::searchSchool);
		server.mars(2, 12, this::searchClass);
		server.mars(2, 3, this::enterClass);
		server.mars(1, 28, this::setInfoItem);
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

	/** The schools of a city; with inc_sub_city also those of its districts (ids sharing the city's digits). */
	private ClientConnSchool.SearchSchoolResponse searchSchool(Request req) throws Exception {
		ClientConnSchool.SearchSchoolRequest rq = ClientConnSchool.SearchSchoolRequest.parseFrom(req.body);
		int prefix = rq.getCityid(), unit = 1;
		while (rq.getIncSubCity() && prefix > 0 && prefix % 100 == 0) {
			prefix /= 100;
			unit *= 100;
		}
		ClientConnSchool.SearchSchoolResponse.Builder rsp = ClientConnSchool.SearchSchoolResponse.newBuilder().setResult(CmdResult.kCmdResultSuccess);
		for (JSONObject school : store.all("schools")) {
			if (prefix > 0 && school.optInt("cityid") / unit == prefix) {
				rsp.addList(ClientConnSchool.SchoolInfo.newBuilder().setSchoolid(school.optLong("id"))
						.setSchoolName(school.optString("name")).setCityid(school.optInt("cityid")));
			}
		}
		return rsp.build();
	}

	/** The classes of a school that a teacher has opened (teaches), by grade and number. */
	private ClientConnSchool.SearchSchoolClassResponse searchClass(Request req) throws Exception {
		long schoolid = ClientConnSchool.SearchSchoolClassRequest.parseFrom(req.body).getSchoolid();
		List<JSONObject> classes = new ArrayList<>();
		for (JSONObject cls : store.where("classes", "schoolid", schoolid)) {
			if (opened(cls.optLong("id"))) {
				classes.add(cls);
			}
		}
		classes.sort(Comparator.comparingInt((JSONObject c) -> c.optInt("grade")).thenComparingInt(c -> c.optInt("class_no")));
		ClientConnSchool.SearchSchoolClassResponse.Builder rsp = ClientConnSchool.SearchSchoolClassResponse.newBuilder().setResult(CmdResult.kCmdResultSuccess);
		for (JSONObject cls : classes) {
			rsp.addList(ClientConnSchool.ClassInfo.newBuilder().setClassid(cls.optLong("id")).setGrade(cls.optInt("grade")).setClassNo(cls.optInt("class_no")));
		}
		return rsp.build();
	}

	private boolean opened(long classid) {
		for (JSONObject user : store.all("users")) {
			JSONArray teach = user.optBoolean("is_teacher") ? user.optJSONArray("teach") : null;
			for (int i = 0; teach != null && i < teach.length(); i++) {
				if (teach.optJSONObject(i).optLong("classid") == classid) {
					return true;
				}
			}
		}
		return false;
	}

	/** A student asks to join a class: he waits for the class teacher (identity_status 1) unless already confirmed there. */
	private ClientConnSchool.StudentEnterSchoolClassResponse enterClass(Request req) throws Exception {
		ClientConnSchool.StudentEnterSchoolClassRequest rq = ClientConnSchool.StudentEnterSchoolClassRequest.parseFrom(req.body);
		JSONObject me = req.user();
		JSONObject cls = store.get("classes", rq.getClassid());
		ClientConnSchool.StudentEnterSchoolClassResponse.Result result;
		if (rq.getUserid() != me.optLong("id") || !me.optBoolean("is_student")) {
			result = ClientConnSchool.StudentEnterSchoolClassResponse.Result.kEnterInputError;
		} else if (cls == null) {
			result = ClientConnSchool.StudentEnterSchoolClassResponse.Result.kEnterClassNotExist;
		} else if (me.optLong("classid") == cls.optLong("id") && me.optInt("identity_status") == ClientConnSchool.IdentityStatus.kIdentityConfirmed_VALUE) {
			result = ClientConnSchool.StudentEnterSchoolClassResponse.Result.kEnterSuccess;
		} else {
			me.put("schoolid", cls.optLong("schoolid")).put("classid", cls.optLong("id")).put("grade", cls.optInt("grade"))
					.put("identity_status", ClientConnSchool.IdentityStatus.kIdentityWaitConfirm_VALUE);
			result = ClientConnSchool.StudentEnterSchoolClassResponse.Result.kEnterWaitConfirm;
		}
		return ClientConnSchool.StudentEnterSchoolClassResponse.newBuilder().setResult(result).build();
	}

	/** Sets one's name (1), city id (3) or grade code (9) in the user, which GetMyInfo and login then answer. */
	private ClientConnIM.SetMyInfoItemResponse setInfoItem(Request req) throws Exception {
		ClientConnIM.SetMyInfoItemRequest rq = ClientConnIM.SetMyInfoItemRequest.parseFrom(req.body);
		JSONObject me = req.user();
		String value = rq.getValue().trim();
		boolean ok = rq.getUserid() == me.optLong("id");
		if (ok && rq.getInfoType() == ClientConnIM.InfoType.kInfoTypeName && !value.isEmpty()) {
			me.put("name", value);
		} else if (ok && rq.getInfoType() == ClientConnIM.InfoType.kInfoTypeCity && value.matches("[1-9]\\d{5}")) {
			me.put("cityid", Integer.parseInt(value));
		} else if (ok && rq.getInfoType() == ClientConnIM.InfoType.kInfoTypeGrade && value.matches("[1-9]|1[1-3]|3[1-3]")) {
			me.put("grade", Integer.parseInt(value));
		} else {
			ok = false;
		}
		return ClientConnIM.SetMyInfoItemResponse.newBuilder().setResult(ok ? CmdResult.kCmdResultSuccess : CmdResult.kCmdResultInputError).build();
	}
}
