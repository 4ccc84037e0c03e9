/*
 * Keeps the user's liked performers as LikedPerformer rows keyed by performer_id, each with an
 * is_unliked flag and a likeable id. toggleLikedPerformer adds or removes rows, while
 * setLikeableId and setUnliked update the row that getItem finds by performer id. The getAllFailed
 * queries select rows by those two columns. getPerformers turns the rows back into Performer
 * records through PerformerDao.
 */
package com.garravik.data.wrapper;

import com.garravik.data.model.LikedPerformer;
import com.garravik.data.model.Performer;
import com.garravik.data.wrapper.base.BaseLikedPerformerDao;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LikedPerformerDao extends BaseLikedPerformerDao implements DataLoaderModel {
    public List<LikedPerformer> getAll() {
        return LikedPerformer.listAll(LikedPerformer.class);
    }

    @Override
    public void clearData() {

    }

    @Override
    public void fromJSONObject(JSONObject jsonObject) {
        try {

            jsonObject.getLong("id");

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void fromJSONArray(JSONObject jsonObject) {

    }

    /**
     * Matches on the performer_id column, not the row id, and returns the first matching row or
     * null when the performer has none.
     */
    public LikedPerformer getItem(long id){
        return  Select.from(LikedPerformer.class).where(Condition.prop("performer_id").eq(id)).first();
    }

    /**
     * A row for the performer must already exist, because the result of getItem is used without a
     * null check; the same holds for setUnliked.
     */
    public void setLikeableId(long id,long likeableId){
        LikedPerformer likedPerformer = getItem(id);
        likedPerformer.setLikeableId(likeableId);
        likedPerformer.save();
    }

    public void setUnliked(long id,boolean isUnliked){
        LikedPerformer likedPerformer = getItem(id);
        likedPerformer.setIsUnliked(isUnliked);
        likedPerformer.save();

    }

    /**
     * Counts the performer's rows whose is_unliked is 0, and any count above zero means liked. A
     * performer whose only row is flagged unliked therefore reads as not liked.
     */
    public boolean isLiked(long performerId){

        return !((LikedPerformer.count(LikedPerformer.class,"performer_id = ? AND is_unliked = ?",new String[]{String.valueOf(performerId),String.valueOf(0)}) == 0));
    }


    /**
     * A performer with any row, flagged unliked or not, has all of its rows deleted. Otherwise one
     * new row is saved at once rather than queued.
     */
    public void toggleLikedPerformer(long performerId){
        if(this.getItem(performerId) != null){
            LikedPerformer.deleteAll(LikedPerformer.class,"performer_id = ?",String.valueOf(performerId));
        }else{
            LikedPerformer likedPerformer = new LikedPerformer(performerId);
            likedPerformer.save();

        }
    }

    /**
     * Selects rows still marked liked whose likeable_id is 0.
     */
    public List<LikedPerformer> getAllFailedLiked(){
        return Select.from(LikedPerformer.class).where(Condition.prop("is_unliked").eq(0)).and(Condition.prop("likeable_id").eq(0)).list();
    }

    /**
     * Selects every row flagged unliked, whatever its likeable_id.
     */
    public List<LikedPerformer> getAllFailedUnLiked(){
        return Select.from(LikedPerformer.class).where(Condition.prop("is_unliked").eq(1)).list();
    }

    /**
     * Does one PerformerDao lookup per row, in listAll order. A row whose performer has no stored
     * record adds a null entry, because getItem returns null for a missing row.
     */
    public List<Performer> getPerformers(){
        List<Performer> performerList = new ArrayList<>();
        List<LikedPerformer> likedPerformerList = getAll();
        for(LikedPerformer likedPerformer:likedPerformerList){
            performerList.add(new PerformerDao().getItem(likedPerformer.getPerformerId()));
        }

        return  performerList;
    }
}
