/*
 * Records, for each post id, which social networks that post has been shared to, using
 * LoginModel's type codes 1 to 4 as network ids. check both tests and marks: it returns true the
 * first time a post and network pair is seen, and false after that. State lives only in the
 * in-memory map, so each new instance starts empty.
 */
package kz.tv7.boom.back;

import java.util.HashMap;
import java.util.Map;

import kz.tv7.boom.models.LoginModel;

public class SocialShareRemember {

    public SocialShareRemember(){
        m_list = new HashMap<>();
    }

    /**
     * Flags for one post, all starting false.
     */
    private class SocialShareFlags{
        public boolean fb;
        public boolean vk;
        public boolean tw;
        public boolean mm;
        public SocialShareFlags(){
            fb = false;
            vk = false;
            tw = false;
            mm = false;
        }
    }

    /**
     * Keyed by post id; check adds an entry the first time it sees a post and never removes one.
     */
    public Map<Integer,SocialShareFlags> m_list;

    // social_type: 1 - fb, 2 - vk, 3 - tw, 4 - mm
    public boolean check(int id_post, int social_type){
        // Example: check(7, 2) returns true and sets vk; a second check(7, 2) returns false;
        // check(7, 1) then returns true. A type outside 1 to 4 matches no case and returns false.
        boolean result = false;
        if(m_list.containsKey(id_post)){
            SocialShareFlags ref = m_list.get(id_post);
            switch(social_type){
                case LoginModel.LOGIN_TYPE_FB:
                    if(!ref.fb){
                        ref.fb = true;
                        result = true;
                    }
                    break;
                case LoginModel.LOGIN_TYPE_VK:
                    if(!ref.vk){
                        ref.vk = true;
                        result = true;
                    }
                    break;
                case LoginModel.LOGIN_TYPE_TW:
                    if(!ref.tw){
                        ref.tw = true;
                        result = true;
                    }
                    break;
                case LoginModel.LOGIN_TYPE_MM:
                    if(!ref.mm){
                        ref.mm = true;
                        result = true;
                    }
                    break;
            }
        } else {
            // A new entry's flags are all false, so any known type returns true here; the entry is
            // stored even when the type matches no case.
            SocialShareFlags newone = new SocialShareFlags();
            switch(social_type){
                case LoginModel.LOGIN_TYPE_FB:
                    if(!newone.fb){
                        newone.fb = true;
                        result = true;
                    }
                    break;
                case LoginModel.LOGIN_TYPE_VK:
                    if(!newone.vk){
                        newone.vk = true;
                        result = true;
                    }
                    break;
                case LoginModel.LOGIN_TYPE_TW:
                    if(!newone.tw){
                        newone.tw = true;
                        result = true;
                    }
                    break;
                case LoginModel.LOGIN_TYPE_MM:
                    if(!newone.mm){
                        newone.mm = true;
                        result = true;
                    }
                    break;
            }
            m_list.put(id_post, newone);
        }
        return result;
    }
}
