/*
 * Holds one product as bound from the pay-list JSON by JsonUtils and turns it back into JSON.
 * Every getter maps null to "", so callers and toJsonStr never see null even after a setter stores
 * null. toJsonStr writes seven fields, leaving out pic1 and pic1_url, and its output is the JSON
 * that travels through the activity's click, message and callback paths.
 */
package com.obtavan.gamesdk.a.extend;

import org.json.JSONObject;

public class QTPayModel {
   /**
    * The fields start as "", but the setters accept null, and the getters cover that case.
    */
   String name = "";
   String money = "";
   String subject = "";
   String body = "";
   String pic1 = "";
   String pic1_url = "";
   String ext = "";

   String oid = "";
   String uid = "";

   public String getBody() {
      return body == null ? "" : body;
   }

   public String getExt() {
      return ext == null ? "" : ext;
   }

   public String getMoney() {
      return money == null ? "" : money;
   }

   public String getName() {
      return name == null ? "" : name;
   }

   public String getOid() {
      return oid == null ? "" : oid;
   }

   public String getPic1() {
      return pic1 == null ? "" : pic1;
   }

   public String getPic1_url() {
      return pic1_url == null ? "" : pic1_url;
   }

   public String getSubject() {
      return subject == null ? "" : subject;
   }

   public String getUid() {
      return uid == null ? "" : uid;
   }

   public void setBody(String body) {
      this.body = body;
   }

   public void setExt(String ext) {
      this.ext = ext;
   }

   public void setMoney(String money) {
      this.money = money;
   }

   public void setName(String name) {
      this.name = name;
   }

   public void setOid(String oid) {
      this.oid = oid;
   }

   public void setPic1(String pic1) {
      this.pic1 = pic1;
   }

   public void setPic1_url(String pic1_url) {
      this.pic1_url = pic1_url;
   }

   public void setSubject(String subject) {
      this.subject = subject;
   }

   public void setUid(String uid) {
      this.uid = uid;
   }

   /**
    * JSONObject is used first and escapes the values. The StringBuilder branch runs only if that
    * throws, and it writes the same seven keys in the same order. For name "gem60" and money "6",
    * with everything else unset, the JSONObject result is
    * {"oid":"","uid":"","name":"gem60","money":"6","subject":"","body":"","ext":""}.
    */
   public String toJsonStr() {
      String result = "";

      try {
         JSONObject pt = new JSONObject();
         // The getters already return non-null values, and the "" prefix keeps each value a
         // String.
         pt.put("oid", "" + getOid());
         pt.put("uid", "" + getUid());
         pt.put("name", "" + getName());
         pt.put("money", "" + getMoney());
         pt.put("subject", "" + getSubject());
         pt.put("body", "" + getBody());
         pt.put("ext", "" + getExt());

         result = pt.toString();
      } catch (Exception e) {
         e.printStackTrace();

         StringBuilder sb = new StringBuilder();
         sb.append("{");
         sb.append("\"oid\":\"");
         sb.append(getOid());
         sb.append("\",");
         sb.append("\"uid\":\"");
         sb.append(getUid());
         sb.append("\",");

         sb.append("\"name\":\"");
         sb.append(getName());
         sb.append("\",");

         sb.append("\"money\":\"");
         sb.append(getMoney());
         sb.append("\",");

         sb.append("\"subject\":\"");
         sb.append(getSubject());
         sb.append("\",");

         sb.append("\"body\":\"");
         sb.append(getBody());
         sb.append("\",");

         sb.append("\"ext\":\"");
         sb.append(getExt());
         sb.append("\",");

         sb.append("}");

         result = sb.toString();
      }

      return result;
   }
}
